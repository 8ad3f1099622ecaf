// Stub: plain stand-in for the ZGRViewer graph viewer (a graph renderer is not rebuilt); it lists
// the nodes and edges of the .dot file it is given in a window and on stdout.
package net.claribole.zgrviewer;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Entry point as the launcher calls it: {@code ZGRViewer -Pdot <file.dot>}. The listing (or the
 * reason the file cannot be read) is printed to stdout and shown in a window that ends the program
 * when closed; without a display it is only printed.
 */
public class ZGRViewer {

  public static void main(String[] args) {
    String fileName = dotFileName(args);
    if (fileName == null) {
      System.out.println("Usage: ZGRViewer -Pdot <file.dot>");
      System.exit(2);
    }
    String text;
    boolean read = true;
    try {
      text = DotGraph.read(fileName).listing(fileName);
    } catch (IOException e) {
      text = "Cannot read " + fileName + ": " + (e.getMessage() == null ? e : e.getMessage()) + "\n";
      read = false;
    }
    System.out.print(text);
    System.out.flush();
    if (GraphicsEnvironment.isHeadless()) {
      System.exit(read ? 0 : 1);
    }
    final String shown = text;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("Graph viewer stand-in: " + fileName);
        JTextArea area = new JTextArea(shown, 20, 60);
        area.setEditable(false);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        frame.getContentPane().add(new JScrollPane(area));
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
      }
    });
  }

  /**
   * The file named after -Pdot. The launcher joins its arguments with spaces without quoting them,
   * so "-Pdot" may come padded, inside one argument with the name, and a name holding spaces may
   * come split: the words after -Pdot are joined again with single spaces. Without -Pdot the last
   * argument is the file.
   */
  static String dotFileName(String[] args) {
    String all = " " + String.join(" ", args) + " ";
    int at = all.indexOf(" -Pdot ");
    if (at >= 0) {
      all = all.substring(at + " -Pdot ".length());
    } else if (args.length > 0) {
      all = args[args.length - 1];
    }
    String name = all.trim();
    return name.isEmpty() ? null : name;
  }
}
