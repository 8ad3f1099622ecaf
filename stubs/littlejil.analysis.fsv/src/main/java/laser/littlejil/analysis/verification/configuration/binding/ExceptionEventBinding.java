/*
 * Stub: stands in for the maker's finite-state verification library; an event that occurs when a
 * step matching the pattern throws an exception.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import laser.littlejil.analysis.translation.configuration.StepPattern;

public class ExceptionEventBinding extends AbstractEventBinding {
	private String exceptionFullName_;

	public ExceptionEventBinding(StepPattern stepPattern, String exceptionFullName) {
		super(stepPattern);
		exceptionFullName_ = exceptionFullName;
	}

	public EventBindingType getType() {
		return EventBindingType.EXCEPTION_THROWING;
	}

	public String getExceptionFullName() {
		return exceptionFullName_;
	}

	public void setExceptionFullName(String exceptionFullName) {
		exceptionFullName_ = exceptionFullName;
	}

	public String getDescription() {
		return "throw of \"" + exceptionFullName_ + "\" in " + steps();
	}
}
