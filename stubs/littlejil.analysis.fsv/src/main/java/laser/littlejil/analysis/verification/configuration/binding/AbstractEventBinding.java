/*
 * Stub: stands in for the maker's finite-state verification library; what every event binding has:
 * its event definition and its step pattern.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import laser.littlejil.analysis.translation.configuration.StepPattern;

public abstract class AbstractEventBinding implements IEventBinding {
	private EventDefinition eventDefinition_;
	private StepPattern stepPattern_;

	protected AbstractEventBinding(StepPattern stepPattern) {
		stepPattern_ = stepPattern;
	}

	public EventDefinition getEventDefinition() {
		return eventDefinition_;
	}

	public void setEventDefinition(EventDefinition eventDefinition) {
		eventDefinition_ = eventDefinition;
	}

	public StepPattern getStepPattern() {
		return stepPattern_;
	}

	public void setStepPattern(StepPattern stepPattern) {
		stepPattern_ = stepPattern;
	}

	/** The step pattern's text, or "(no step)" for the empty pattern. */
	protected String steps() {
		return stepPattern_ == null || stepPattern_.isEmpty() ? "(no step)" : stepPattern_.toString();
	}

	/** The description names every setting, so equal descriptions mean equal settings. */
	public boolean equalsTo(IEventBinding other) {
		return other != null && other.getType() == getType() && other.getDescription().equals(getDescription());
	}

	@Override
	public String toString() {
		return getDescription();
	}
}
