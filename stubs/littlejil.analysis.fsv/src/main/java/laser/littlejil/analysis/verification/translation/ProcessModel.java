/*
 * Stub: part of the stand-in for the maker's verification translator (bundle
 * littlejil.analysis.fsv); the finite model of a process the translator writes and the verifier
 * reads.
 */
package laser.littlejil.analysis.verification.translation;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A labelled transition system of a process's event sequences: states 0..n-1, initial state 0,
 * final states (the root step completed or terminated) and transitions labelled with an event or
 * silent. Every path from 0 to a final state is one execution of the process within the bounds.
 * <p>
 * File format (file {@value #FILE_NAME} in the output folder; UTF-8, one item a line, fields
 * separated by tabs, '#' lines are comments):
 * <pre>
 * process  name                         the process (informative)
 * states   n                            number of states; the initial state is 0
 * final    s  outcome                   a final state; outcome COMPLETED or "TERMINATED e"
 * event    i  path  step-event  property-events
 *                                       events 0..m-1 in order; path and step event as in a
 *                                       trace (LJSimpleTrace); property events ','-separated or "-"
 * trans    from  to  event              a transition; event is an event number or "-" (silent)
 * </pre>
 */
public class ProcessModel {

  public static final String FILE_NAME = "process.lts";

  public static final String SILENT = "-";

  private String processName_ = "";

  private int stateCount_;

  private final Map<Integer, String> finals_ = new LinkedHashMap<Integer, String>();

  private final List<ModelEvent> events_ = new ArrayList<ModelEvent>();

  /** Transitions as {from, to, event (-1: silent)}. */
  private final List<int[]> transitions_ = new ArrayList<int[]>();

  private int[][] outgoing_;

  public ProcessModel(String processName, int stateCount) {
    processName_ = processName;
    stateCount_ = stateCount;
  }

  public int getStateCount() {
    return stateCount_;
  }

  public void addFinal(int state, String outcome) {
    finals_.put(state, outcome);
  }

  public boolean isFinal(int state) {
    return finals_.containsKey(state);
  }

  /** COMPLETED or "TERMINATED e" for a final state, else null. */
  public String getOutcome(int state) {
    return finals_.get(state);
  }

  public Map<Integer, String> getFinals() {
    return Collections.unmodifiableMap(finals_);
  }

  public List<ModelEvent> getEvents() {
    return events_;
  }

  public int addEvent(ModelEvent event) {
    events_.add(event);
    return events_.size() - 1;
  }

  public void addTransition(int from, int to, int event) {
    transitions_.add(new int[] {from, to, event});
    outgoing_ = null;
  }

  public List<int[]> getTransitions() {
    return Collections.unmodifiableList(transitions_);
  }

  /** The indexes (into getTransitions()) of the transitions leaving a state. */
  public int[] getOutgoing(int state) {
    if (outgoing_ == null) {
      int[] count = new int[stateCount_];
      for (int[] t : transitions_) {
        count[t[0]]++;
      }
      outgoing_ = new int[stateCount_][];
      for (int s = 0; s < stateCount_; s++) {
        outgoing_[s] = new int[count[s]];
      }
      Arrays.fill(count, 0);
      for (int i = 0; i < transitions_.size(); i++) {
        int from = transitions_.get(i)[0];
        outgoing_[from][count[from]++] = i;
      }
    }
    return outgoing_[state];
  }

  public void save(String path) throws IOException {
    try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(new File(path).toPath(),
        StandardCharsets.UTF_8))) {
      out.print("# Finite model of the event sequences of a process\n");
      out.print("process\t" + processName_.replace('\t', ' ').replace('\n', ' ') + "\n");
      out.print("states\t" + stateCount_ + "\n");
      for (Map.Entry<Integer, String> f : finals_.entrySet()) {
        out.print("final\t" + f.getKey() + "\t" + f.getValue() + "\n");
      }
      for (int i = 0; i < events_.size(); i++) {
        ModelEvent e = events_.get(i);
        out.print("event\t" + i + "\t" + e.getPathText() + "\t" + e.getStepEvent() + "\t"
            + (e.getPropertyEvents().isEmpty() ? SILENT : String.join(",", e.getPropertyEvents()))
            + "\n");
      }
      for (int[] t : transitions_) {
        out.print("trans\t" + t[0] + "\t" + t[1] + "\t"
            + (t[2] < 0 ? SILENT : Integer.toString(t[2])) + "\n");
      }
    }
  }

  /**
   * @throws IOException if the file cannot be read or is not in the format above
   */
  public static ProcessModel load(String path) throws IOException {
    ProcessModel model = new ProcessModel("", 0);
    try (BufferedReader in = Files.newBufferedReader(new File(path).toPath(),
        StandardCharsets.UTF_8)) {
      String line;
      int n = 0;
      while ((line = in.readLine()) != null) {
        n++;
        if (line.length() == 0 || line.startsWith("#")) {
          continue;
        }
        String[] f = line.split("\t", -1);
        try {
          switch (f[0]) {
            case "process":
              model.processName_ = f[1];
              break;
            case "states":
              model.stateCount_ = Integer.parseInt(f[1]);
              break;
            case "final":
              model.addFinal(model.state(f[1]), f[2]);
              break;
            case "event":
              if (Integer.parseInt(f[1]) != model.events_.size()) {
                throw new IOException("events out of order");
              }
              String separator = String.valueOf(ModelEvent.PATH_SEPARATOR);
              ModelEvent e = new ModelEvent(Arrays.asList(f[2].split(separator, -1)), f[3]);
              if (!f[4].equals(SILENT)) {
                e.setPropertyEvents(Arrays.asList(f[4].split(",")));
              }
              model.addEvent(e);
              break;
            case "trans":
              int event = f[3].equals(SILENT) ? -1 : Integer.parseInt(f[3]);
              if (event >= model.events_.size()) {
                throw new IOException("unknown event " + event);
              }
              model.addTransition(model.state(f[1]), model.state(f[2]), event);
              break;
            default:
              throw new IOException("unknown item \"" + f[0] + "\"");
          }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
          throw new IOException(path + ", line " + n + ": malformed \"" + line + "\"");
        } catch (IOException e) {
          throw new IOException(path + ", line " + n + ": " + e.getMessage());
        }
      }
    }
    if (model.stateCount_ == 0) {
      throw new IOException(path + ": no states");
    }
    return model;
  }

  private int state(String text) throws IOException {
    int s = Integer.parseInt(text);
    if (s < 0 || s >= stateCount_) {
      throw new IOException("state " + s + " out of range");
    }
    return s;
  }
}
