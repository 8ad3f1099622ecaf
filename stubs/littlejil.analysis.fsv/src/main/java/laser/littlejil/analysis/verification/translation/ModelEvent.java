/*
 * Stub: part of the stand-in for the maker's verification translator (bundle
 * littlejil.analysis.fsv); one event of the finite process model.
 */
package laser.littlejil.analysis.verification.translation;

import laser.littlejil.analysis.translation.utils.NameUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A process event: the step instance it belongs to (path segments, root first), the step event (a
 * StepStateKind name, or "DEF p", "USE p", "SEND c", "RECEIVE c", "EXCEPTION e") and the property
 * events it is bound to. Paths and segments are encoded as in a trace (LJSimpleTrace, which the
 * translator's class path does not hold, hence the copy of its encoding here).
 */
public class ModelEvent {

  public static final String DEF = "DEF";

  public static final String USE = "USE";

  public static final String SEND = "SEND";

  public static final String RECEIVE = "RECEIVE";

  public static final String EXCEPTION = "EXCEPTION";

  public static final char PATH_SEPARATOR = NameUtils.PATH_SEPARATOR;

  private final List<String> path_;

  private final String stepEvent_;

  private List<String> propertyEvents_ = Collections.emptyList();

  public ModelEvent(List<String> path, String stepEvent) {
    path_ = Collections.unmodifiableList(new ArrayList<String>(path));
    stepEvent_ = stepEvent;
  }

  public List<String> getPath() {
    return path_;
  }

  public String getPathText() {
    return String.join(String.valueOf(PATH_SEPARATOR), path_);
  }

  /** The step names along the path, outermost first (the form StepPattern.matches takes). */
  public List<String> getStepNames() {
    List<String> names = new ArrayList<String>();
    for (String segment : path_) {
      names.add(NameUtils.stepName(segment));
    }
    return names;
  }

  public String getStepEvent() {
    return stepEvent_;
  }

  /** The first word of the step event: a step state name, DEF, USE, SEND, RECEIVE or EXCEPTION. */
  public String getKind() {
    int space = stepEvent_.indexOf(' ');
    return space < 0 ? stepEvent_ : stepEvent_.substring(0, space);
  }

  /** The parameter, channel or exception the event is about; null for a step state. */
  public String getSubject() {
    int space = stepEvent_.indexOf(' ');
    return space < 0 ? null : stepEvent_.substring(space + 1);
  }

  public List<String> getPropertyEvents() {
    return propertyEvents_;
  }

  public void setPropertyEvents(List<String> propertyEvents) {
    propertyEvents_ = Collections.unmodifiableList(new ArrayList<String>(propertyEvents));
  }
}
