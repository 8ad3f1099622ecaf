/*
 * Stub: part of the stand-in for the maker's verification translator (bundle
 * littlejil.analysis.fsv); maps process events to property events through the event bindings of a
 * setting.
 */
package laser.littlejil.analysis.verification.translation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinition;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.binding.ExceptionEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.StepStateEventBinding;

/**
 * A process event is bound to a property event when one of the event's bindings matches it: the
 * binding's step pattern matches the event's step path, and a step-state binding names the event's
 * state, a parameter binding its DEF or USE of that parameter, an exception binding its EXCEPTION
 * of that exception type, a channel binding its SEND or RECEIVE on that channel. A process event
 * bound to several property events yields them in the order of the definitions.
 */
public class EventBinder {

  /**
   * Sets the property events of every event of the model.
   *
   * @return for each property event, how many process events are bound to it
   */
  public static Map<String, Integer> bind(ProcessModel model, EventDefinitions definitions) {
    Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
    for (EventDefinition d : definitions) {
      counts.put(d.getEventName(), 0);
    }
    for (ModelEvent e : model.getEvents()) {
      List<String> bound = new ArrayList<String>();
      for (EventDefinition d : definitions) {
        for (IEventBinding b : d.getAllBindings()) {
          if (matches(b, e)) {
            bound.add(d.getEventName());
            counts.put(d.getEventName(), counts.get(d.getEventName()) + 1);
            break;
          }
        }
      }
      e.setPropertyEvents(bound);
    }
    return counts;
  }

  public static boolean matches(IEventBinding binding, ModelEvent e) {
    String kind = e.getKind();
    String subject = e.getSubject();
    StepPattern pattern;
    if (binding instanceof StepStateEventBinding) {
      StepStateEventBinding b = (StepStateEventBinding) binding;
      if (subject != null || b.getStepState() == null || !kind.equals(b.getStepState().name())) {
        return false;
      }
      pattern = b.getStepPattern();
    } else if (binding instanceof ParameterEventBinding) {
      ParameterEventBinding b = (ParameterEventBinding) binding;
      if (b.getKind() == null || !kind.equals(b.getKind().name())
          || !String.valueOf(b.getParameterName()).trim().equals(subject)) {
        return false;
      }
      pattern = b.getStepPattern();
    } else if (binding instanceof ExceptionEventBinding) {
      ExceptionEventBinding b = (ExceptionEventBinding) binding;
      if (!kind.equals(ModelEvent.EXCEPTION)
          || !String.valueOf(b.getExceptionFullName()).trim().equals(subject)) {
        return false;
      }
      pattern = b.getStepPattern();
    } else if (binding instanceof ChannelEventBinding) {
      ChannelEventBinding b = (ChannelEventBinding) binding;
      if (b.getKind() == null || !kind.equals(b.getKind().name())
          || !String.valueOf(b.getChannelName()).trim().equals(subject)) {
        return false;
      }
      pattern = b.getStepPattern();
    } else {
      return false;
    }
    return pattern != null && pattern.matches(e.getStepNames());
  }
}
