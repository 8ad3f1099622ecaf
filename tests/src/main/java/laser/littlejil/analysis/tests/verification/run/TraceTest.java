/*
 * Checks the trace file format and the tree built from a trace, both starting from sample(): five
 * events and one header, saved and reloaded in one test, nested by TraceTreeNode.build in the
 * other.
 */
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

import org.junit.Test;

/**
 * The trace format and its nesting.
 */
public class TraceTest {

  private static LJTraceEvent event(String path, String stepEvent, String... props) {
    // The slash-separated text becomes the step path, one segment per level, so "Root/A" is the
    // path [Root, A].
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
    // This segment holds a slash, a hash, a comma and a space; reading it back as one equal
    // segment shows the saved form escapes them.
    String odd = NameUtils.segment("a/b#c, d", 3);
    t.addEvent(new LJTraceEvent(Arrays.asList("Root", odd), "STARTED",
        Collections.<String>emptyList()));
    File f = File.createTempFile("trace", ".trace");
    t.save(f.getPath());
    LJSimpleTrace back = new LJSimpleTrace();
    back.load(f.getPath());
    assertEquals("P", back.getHeader("property"));
    // The five sample events plus the added one; index 3 is the DEF x event on Root/A, and index 5
    // is the added event.
    assertEquals(6, back.getEvents().size());
    assertEquals("Root/A", back.getEvents().get(3).getStepPathText());
    assertEquals(Arrays.asList("e1", "e2"), back.getEvents().get(3).getPropertyEvents());
    assertEquals(odd, back.getEvents().get(5).getStepPath().get(1));

    // Overwrites the file with a single line that has no tabs, which load must reject with an
    // IOException.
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
    // Root's children mix its own events with its child step instances in trace order, and A#2
    // stays apart from A.
    assertEquals(Arrays.asList("POSTED", "A", "A#2", "COMPLETED"), labels(step));
    assertEquals(Arrays.asList("POSTED", "DEF x"), labels(step.getChildren().get(1)));
    // A node's time is its event's index in the trace: DEF x is the fourth event, so its time is
    // 3.
    assertEquals(3, ((TraceTreeNode) step.getChildren().get(1).getChildren().get(1)).getTime());
  }

  private static List<String> labels(ITreeNode node) {
    List<String> labels = new ArrayList<String>();
    for (ITreeNode c : node.getChildren()) {
      labels.add(c.getLabel());
    }
    return labels;
  }
}
