package laser.littlejil.analysis.tests.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import laser.littlejil.analysis.ui.launcher.ZgrviewerLauncher;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.junit.Test;

/**
 * Launches the graph viewer stand-in from the workbench through ZgrviewerLauncher and checks what it
 * read from the .dot file (it prints its listing to stdout and keeps its window open).
 */
public class ZgrviewerLauncherTest {

  @Test
  public void listsNodesAndEdgesOfDotFile() throws Exception {
    File dot = File.createTempFile("tree", ".dot");
    Files.writeString(dot.toPath(), "// a small fault tree\ndigraph FT {\n  node [shape=box];\n"
        + "  top [label=\"Task\\nfails\"]\n  \"g 1\" [label=<<b>OR</b>>];\n"
        + "  top -> \"g 1\" -> {a b}\n  a [label=\"A fails\"] b\n}\n");
    String path = dot.getAbsolutePath();
    assertEquals("digraph FT: 4 nodes, 3 edges (" + path + ")\nnode top: Task fails\nnode g 1: OR\n"
        + "node a: A fails\nnode b: b\nedge top -> g 1\nedge g 1 -> a\nedge g 1 -> b\n",
        view(path, "edge g 1 -> b\n"));
    dot.delete();
  }

  @Test
  public void reportsFileItCannotRead() throws Exception {
    String path = new File(System.getProperty("java.io.tmpdir"), "none-" + System.nanoTime() + ".dot")
        .getAbsolutePath();
    assertEquals("Cannot read " + path + ": no such file\n", view(path, "\n"));
  }

  /** Launches the viewer on the file, waits until its stdout holds end, then closes it. */
  private static String view(String dotFile, String end) throws Exception {
    // the start layout ships zgrviewer/ beside plugins/, the folder that holds this bundle
    File plugins = FileLocator.getBundleFileLocation(Platform.getBundle("laser.littlejil.analysis.ui.tests"))
        .get().getParentFile();
    File folder = new File(plugins.getParentFile(), "zgrviewer");
    assertTrue(folder + " has no lib/zgrviewer.jar", new File(folder, "lib/zgrviewer.jar").isFile());
    ILaunch launch = new ZgrviewerLauncher(folder.getAbsolutePath(), dotFile)
        .launch(new NullProgressMonitor());
    try {
      IProcess process = launch.getProcesses()[0];
      IStreamsProxy streams = process.getStreamsProxy();
      for (int i = 0; i < 600 && !streams.getOutputStreamMonitor().getContents().endsWith(end); i++) {
        Thread.sleep(100);
      }
      assertTrue("viewer exited: " + streams.getErrorStreamMonitor().getContents(),
          !process.isTerminated());
      return streams.getOutputStreamMonitor().getContents();
    } finally {
      launch.terminate();
    }
  }
}
