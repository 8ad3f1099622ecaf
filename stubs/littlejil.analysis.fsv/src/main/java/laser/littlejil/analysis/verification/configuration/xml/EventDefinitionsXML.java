/*
 * Stub: stands in for the maker's finite-state verification library; reads and writes event
 * definitions: one child section per event (key name) with one child section per binding (keys
 * type, step_pattern, and step_state, parameter, exception, channel or kind as the type needs).
 */
package laser.littlejil.analysis.verification.configuration.xml;

import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventKind;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingFactory;
import laser.littlejil.analysis.verification.configuration.binding.EventBindingType;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinition;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.binding.ExceptionEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventKind;
import laser.littlejil.analysis.verification.configuration.binding.StepStateEventBinding;

public class EventDefinitionsXML implements XMLTags {
	/** Replaces the definitions with the section's; throws ConfigurationFileException for bad values. */
	public static void load(EventDefinitions defs, DialogSettings s) {
		defs.clear();
		EventBindingFactory f = EventBindingFactory.getInstance();
		for (DialogSettings e : s.getSections()) {
			String event = e.get("name");
			if (event == null)
				throw new ConfigurationFileException("Event definition without a name: " + e.getName());
			defs.getEventDefinition(event);
			for (DialogSettings b : e.getSections()) {
				try {
					StepPattern p = StepPatternSerialization.parse(b.get("step_pattern"));
					IEventBinding binding;
					switch (EventBindingType.valueOf(String.valueOf(b.get("type")))) {
					case STEP_STATE:
						binding = f.newStepStateEventBinding(p, StepStateKind.valueOf(String.valueOf(b.get("step_state"))));
						break;
					case PARAMETER_DEF_USE:
						binding = f.newParameterEventBinding(p, text(b, "parameter"), ParameterEventKind.valueOf(String.valueOf(b.get("kind"))));
						break;
					case EXCEPTION_THROWING:
						binding = f.newExceptionEventBinding(p, text(b, "exception"));
						break;
					default:
						binding = f.newChannelEventBinding(p, text(b, "channel"), ChannelEventKind.valueOf(String.valueOf(b.get("kind"))));
					}
					defs.addEventBinding(event, binding);
				} catch (IllegalArgumentException ex) {
					throw new ConfigurationFileException("Invalid binding of event \"" + event + "\": " + ex.getMessage());
				}
			}
		}
	}

	private static String text(DialogSettings s, String key) {
		return s.get(key) == null ? "" : s.get(key);
	}

	public static void save(EventDefinitions defs, DialogSettings s) {
		int i = 0;
		for (EventDefinition d : defs) {
			DialogSettings e = s.addNewSection("event_" + i++);
			e.put("name", d.getEventName());
			int j = 0;
			for (IEventBinding binding : d.getAllBindings()) {
				DialogSettings b = e.addNewSection("binding_" + j++);
				b.put("type", binding.getType().name());
				b.put("step_pattern", binding.getStepPattern().toString());
				if (binding instanceof StepStateEventBinding) {
					b.put("step_state", ((StepStateEventBinding) binding).getStepState().name());
				} else if (binding instanceof ParameterEventBinding) {
					b.put("parameter", ((ParameterEventBinding) binding).getParameterName());
					b.put("kind", ((ParameterEventBinding) binding).getKind().name());
				} else if (binding instanceof ExceptionEventBinding) {
					b.put("exception", ((ExceptionEventBinding) binding).getExceptionFullName());
				} else if (binding instanceof ChannelEventBinding) {
					b.put("channel", ((ChannelEventBinding) binding).getChannelName());
					b.put("kind", ((ChannelEventBinding) binding).getKind().name());
				}
			}
		}
	}
}
