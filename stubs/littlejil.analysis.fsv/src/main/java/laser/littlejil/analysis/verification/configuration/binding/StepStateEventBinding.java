/*
 * Stub: stands in for the maker's finite-state verification library; an event that occurs when a
 * step matching the pattern enters a state.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.StepPattern;

public class StepStateEventBinding extends AbstractEventBinding {
	private StepStateKind stepState_;

	public StepStateEventBinding(StepPattern stepPattern, StepStateKind stepState) {
		super(stepPattern);
		stepState_ = stepState;
	}

	public EventBindingType getType() {
		return EventBindingType.STEP_STATE;
	}

	public StepStateKind getStepState() {
		return stepState_;
	}

	public void setStepState(StepStateKind stepState) {
		stepState_ = stepState;
	}

	public String getDescription() {
		return stepState_ + " of " + steps();
	}
}
