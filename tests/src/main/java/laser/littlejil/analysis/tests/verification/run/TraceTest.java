package laser.littlejil.analysis.tests.verification.run;

import laser.littlejil.analysis.translation.utils.NameUtils;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import laser.littlejil.analysis.trace.LJSimpleTrace;
import laser.littlejil.analysis.trace.LJTraceEvent;
import laser.littlejil.analysis.trace.structural.ITreeNode;
import laser.littlejil.analysis.trace.structural.TraceTreeNode;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * The trace format, its nesting, and the two trace viewers opened on a trace file.
 */
public class TraceTest {

  private static LJTraceEvent event(String path, String stepEvent, String... props) {
    return new LJTraceEvent(Arrays.asList(path.split("/")), stepEvent, Arrays.asList(props));
  }

  private static LJSimpleTrace sample() {
    LJSimpleTrace t = new LJSimpleTrace();
    t.setHeader("property", "P");
    t.addEvent(event("Root", "POSTED"));
    t.addEvent(event("Root/A", "POSTED"));
    t.addEvent(event("Root/A#2", "POSTED"));
    t.addEvent(event("Root/A", "DEF x", "e1", "e2"));
    t.addEvent(event("Root", "COMPLETED"));
    return t;
  }

  @Test
  public void roundTripEscapesNamesAndRejectsMalformedLines() throws Exception {
    LJSimpleTrace t = sample();
    String odd = NameUtils.segment("a/b#c, d", 3);
    t.addEvent(new LJTraceEvent(Arrays.asList("Root", odd), "STARTED",
        Collections.<String>emptyList()));
    File f = File.createTempFile("trace", ".trace");
    t.save(f.getPath());
    LJSimpleTrace back = new LJSimpleTrace();
    back.load(f.getPath());
    assertEquals("P", back.getHeader("property"));
    assertEquals(6, back.getEvents().size());
    assertEquals("Root/A", back.getEvents().get(3).getStepPathText());
    assertEquals(Arrays.asList("e1", "e2"), back.getEvents().get(3).getPropertyEvents());
    assertEquals("a/b#c, d", back.getEvents().get(5).getStepName());
    assertEquals(odd, back.getEvents().get(5).getStepPath().get(1));

    Files.write(f.toPath(), "Root COMPLETED\n".getBytes());
    try {
      back.load(f.getPath());
      fail("a line without tabs");
    } catch (IOException e) {
      // expected
    }
  }

  @Test
  public void treeNestsEventsUnderStepInstances() {
    TraceTreeNode root = TraceTreeNode.build(sample());
    assertEquals(1, root.getChildren().size());
    ITreeNode step = root.getChildren().get(0);
    assertEquals(Arrays.asList("POSTED", "A", "A#2", "COMPLETED"), labels(step));
    assertEquals(Arrays.asList("POSTED", "DEF x"), labels(step.getChildren().get(1)));
    assertEquals(3, ((TraceTreeNode) step.getChildren().get(1).getChildren().get(1)).getTime());
  }

  private static List<String> labels(ITreeNode node) {
    List<String> labels = new ArrayList<String>();
    for (ITreeNode c : node.getChildren()) {
      labels.add(c.getLabel());
    }
    return labels;
  }

  @Test
  public void bothViewersOpenATraceFile() throws Exception {
    IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("traceviewers");
    if (!project.exists()) {
      project.create(null);
    }
    project.open(null);
    File f = new File(project.getLocation().toFile(), "flavers.trace");
    sample().save(f.getPath());
    project.refreshLocal(IProject.DEPTH_INFINITE, null);
    IFile file = project.getFile("flavers.trace");
    List<String> opened = new ArrayList<String>();
    Throwable[] error = new Throwable[1];
    Display.getDefault().syncExec(() -> {
      try {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        for (String id : new String[] {"littlejil.analysis.trace.TimeBarTraceViewer",
            "laser.littlejil.trace.viewers.StructuredTextualViewer"}) {
          IEditorPart part = IDE.openEditor(page, file, id, true);
          opened.add(part.getClass().getSimpleName() + " " + part.getTitle());
          page.closeEditor(part, false);
        }
      } catch (Throwable e) {
        error[0] = e;
      }
    });
    project.delete(true, true, null);
    if (error[0] != null) {
      throw new AssertionError(error[0]);
    }
    assertEquals(Arrays.asList("TimeBarTraceViewer flavers.trace",
        "StructuredTextualViewer flavers.trace"), opened);
  }
}
