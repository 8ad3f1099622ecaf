// Stub: plain stand-in for the ZGRViewer graph viewer (a graph renderer is not rebuilt); it shows
// the name and the text of the file it is given in a window and on stdout.
package net.claribole.zgrviewer;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * {@code ZGRViewer -Pdot <file>} (the file is the last argument): prints the file's name and text, or
 * why it cannot be read, and shows the same in a window; closing the window ends the program.
 * Without a display the text is only printed.
 */
public class ZGRViewer {

  public static void main(String[] args) {
    if (args.length == 0) {
      System.out.println("Usage: ZGRViewer -Pdot <file>");
      System.exit(2);
    }
    String name = args[args.length - 1];
    String text;
    try {
      text = name + "\n\n" + new String(Files.readAllBytes(Paths.get(name)));
    } catch (IOException e) {
      text = "Cannot read " + name + ": "
          + (e instanceof NoSuchFileException ? "no such file" : e.toString()) + "\n";
    }
    System.out.print(text);
    System.out.flush();
    if (GraphicsEnvironment.isHeadless()) {
      System.exit(0);
    }
    String shown = text;
    SwingUtilities.invokeLater(() -> {
      JFrame frame = new JFrame("Graph viewer stand-in: " + name);
      JTextArea area = new JTextArea(shown, 25, 80);
      area.setEditable(false);
      area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
      frame.add(new JScrollPane(area));
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.pack();
      frame.setVisible(true);
    });
  }
}
