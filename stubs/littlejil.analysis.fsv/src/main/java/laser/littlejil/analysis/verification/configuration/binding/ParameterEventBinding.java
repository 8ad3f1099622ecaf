/*
 * Stub: stands in for the maker's finite-state verification library; an event that occurs when a
 * step matching the pattern defines (writes) or uses (reads) a parameter.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import laser.littlejil.analysis.translation.configuration.StepPattern;

public class ParameterEventBinding extends AbstractEventBinding {
	private String parameterName_;
	private ParameterEventKind kind_;

	public ParameterEventBinding(StepPattern stepPattern, String parameterName, ParameterEventKind kind) {
		super(stepPattern);
		parameterName_ = parameterName;
		kind_ = kind;
	}

	public EventBindingType getType() {
		return EventBindingType.PARAMETER_DEF_USE;
	}

	public String getParameterName() {
		return parameterName_;
	}

	public void setParameterName(String parameterName) {
		parameterName_ = parameterName;
	}

	public ParameterEventKind getKind() {
		return kind_;
	}

	public void setKind(ParameterEventKind kind) {
		kind_ = kind;
	}

	public String getDescription() {
		return kind_ + " of parameter \"" + parameterName_ + "\" in " + steps();
	}
}
