/*
 * Stub: stands in for the maker's trace library (bundle littlejil.analysis.trace). It reads and
 * writes the violation traces the verifier leaves in <output dir>/tests/flavers.trace.
 */
package laser.littlejil.analysis.trace;

import laser.littlejil.analysis.translation.utils.NameUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A trace: a sequence of process events, each with the property events it maps to.
 * <p>
 * Text format (UTF-8, one item a line):
 * <pre>
 * # key: value                 a header (e.g. "# property: P"); other '#' lines are comments
 * path TAB step-event TAB property-events
 * </pre>
 * <ul>
 * <li><b>path</b>: the step instances from the root step to the step the event belongs to,
 * separated by '/'. A segment is the step name, followed by "#k" for the k-th instance (k &gt; 1)
 * of that step under the same parent instance (a loop iteration, a restart, a cardinality copy;
 * the numbers tell instances apart and need not be consecutive).
 * The characters '%', '/', '#', ',', tab, CR and LF inside a step name are written as %XX (hex);
 * see NameUtils.segment and NameUtils.stepName.</li>
 * <li><b>step-event</b>: a step state (POSTED, STARTED, COMPLETED, TERMINATED, ...) or
 * "DEF p", "USE p", "SEND c", "RECEIVE c", "EXCEPTION e".</li>
 * <li><b>property-events</b>: the property events the step event maps to, separated by ',';
 * "-" (or an absent column) for none.</li>
 * </ul>
 * Blank lines are skipped. A line without a tab is an error.
 */
public class LJSimpleTrace {

  public static final char PATH_SEPARATOR = NameUtils.PATH_SEPARATOR;

  public static final char INSTANCE_SEPARATOR = NameUtils.INSTANCE_SEPARATOR;

  public static final String NO_EVENT = "-";

  private final Map<String, String> headers_ = new LinkedHashMap<String, String>();

  private final List<LJTraceEvent> events_ = new ArrayList<LJTraceEvent>();

  public LJSimpleTrace() {
  }

  /**
   * Replaces the contents with the trace read from the file.
   *
   * @throws IOException if the file cannot be read or a line is malformed
   */
  public void load(String path) throws IOException {
    headers_.clear();
    events_.clear();
    try (BufferedReader in = Files.newBufferedReader(new File(path).toPath(),
        StandardCharsets.UTF_8)) {
      String line;
      int n = 0;
      while ((line = in.readLine()) != null) {
        n++;
        if (line.trim().length() == 0) {
          continue;
        }
        if (line.startsWith("#")) {
          int colon = line.indexOf(':');
          if (colon > 1) {
            headers_.put(line.substring(1, colon).trim(), line.substring(colon + 1).trim());
          }
          continue;
        }
        String[] cols = line.split("\t", -1);
        if (cols.length < 2 || cols[0].length() == 0 || cols[1].trim().length() == 0) {
          throw new IOException(path + ", line " + n
              + ": expected \"path<TAB>event<TAB>property events\"");
        }
        List<String> steps = new ArrayList<String>();
        for (String s : cols[0].split(String.valueOf(PATH_SEPARATOR), -1)) {
          if (s.length() == 0) {
            throw new IOException(path + ", line " + n + ": empty step in path \"" + cols[0]
                + "\"");
          }
          steps.add(s);
        }
        List<String> props = new ArrayList<String>();
        if (cols.length > 2 && !cols[2].trim().equals(NO_EVENT)) {
          for (String p : cols[2].split(",")) {
            if (p.trim().length() > 0) {
              props.add(p.trim());
            }
          }
        }
        events_.add(new LJTraceEvent(steps, cols[1].trim(), props));
      }
    }
  }

  /**
   * Writes the trace in the format above, creating missing parent directories.
   */
  public void save(String path) throws IOException {
    File file = new File(path);
    if (file.getAbsoluteFile().getParentFile() != null) {
      file.getAbsoluteFile().getParentFile().mkdirs();
    }
    try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file.toPath(),
        StandardCharsets.UTF_8))) {
      out.print("# Trace of step events (step path, step event, property events)\n");
      for (Map.Entry<String, String> h : headers_.entrySet()) {
        out.print("# " + h.getKey() + ": " + h.getValue() + "\n");
      }
      for (LJTraceEvent e : events_) {
        StringBuilder sb = new StringBuilder();
        for (String s : e.getStepPath()) {
          if (sb.length() > 0) {
            sb.append(PATH_SEPARATOR);
          }
          sb.append(s);
        }
        sb.append('\t').append(e.getStepEvent()).append('\t');
        sb.append(e.getPropertyEvents().isEmpty() ? NO_EVENT
            : String.join(",", e.getPropertyEvents()));
        out.print(sb.append('\n'));
      }
    }
  }

  public List<LJTraceEvent> getEvents() {
    return Collections.unmodifiableList(events_);
  }

  public void addEvent(LJTraceEvent event) {
    events_.add(event);
  }

  /** The value of a "# key: value" header line, or null. */
  public String getHeader(String key) {
    return headers_.get(key);
  }

  public void setHeader(String key, String value) {
    headers_.put(key, value.replace('\n', ' ').replace('\r', ' '));
  }
}
