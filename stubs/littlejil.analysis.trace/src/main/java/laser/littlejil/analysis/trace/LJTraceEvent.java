/*
 * Stub: stands in for the maker's trace library (bundle littlejil.analysis.trace): one line of a
 * trace.
 */
package laser.littlejil.analysis.trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One process event of a trace: the path of step instances (segments as written in the trace,
 * root first), the step event and the property events it maps to.
 */
public class LJTraceEvent {

  private final List<String> stepPath_;

  private final String stepEvent_;

  private final List<String> propertyEvents_;

  public LJTraceEvent(List<String> stepPath, String stepEvent, List<String> propertyEvents) {
    stepPath_ = Collections.unmodifiableList(new ArrayList<String>(stepPath));
    stepEvent_ = stepEvent;
    propertyEvents_ = Collections.unmodifiableList(new ArrayList<String>(propertyEvents));
  }

  public List<String> getStepPath() {
    return stepPath_;
  }

  /** The path as written in the trace, e.g. "Root/Loop#2/Leaf". */
  public String getStepPathText() {
    return String.join(String.valueOf(LJSimpleTrace.PATH_SEPARATOR), stepPath_);
  }

  public String getStepEvent() {
    return stepEvent_;
  }

  public List<String> getPropertyEvents() {
    return propertyEvents_;
  }
}
