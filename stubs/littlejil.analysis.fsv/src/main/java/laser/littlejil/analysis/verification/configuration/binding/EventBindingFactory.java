/*
 * Stub: stands in for the maker's finite-state verification library; creates and copies event
 * bindings.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.StepPattern;

public class EventBindingFactory {
	private static final EventBindingFactory instance_ = new EventBindingFactory();

	private EventBindingFactory() {
	}

	public static EventBindingFactory getInstance() {
		return instance_;
	}

	public StepStateEventBinding newStepStateEventBinding(StepPattern stepPattern, StepStateKind state) {
		return new StepStateEventBinding(stepPattern, state);
	}

	public ParameterEventBinding newParameterEventBinding(StepPattern stepPattern, String parameter, ParameterEventKind kind) {
		return new ParameterEventBinding(stepPattern, parameter, kind);
	}

	public ExceptionEventBinding newExceptionEventBinding(StepPattern stepPattern, String exception) {
		return new ExceptionEventBinding(stepPattern, exception);
	}

	public ChannelEventBinding newChannelEventBinding(StepPattern stepPattern, String channel, ChannelEventKind kind) {
		return new ChannelEventBinding(stepPattern, channel, kind);
	}

	/** An independent copy with the same settings and no event definition (patterns are immutable). */
	public IEventBinding cloneEventBinding(IEventBinding b) {
		if (b instanceof StepStateEventBinding)
			return newStepStateEventBinding(b.getStepPattern(), ((StepStateEventBinding) b).getStepState());
		if (b instanceof ParameterEventBinding)
			return newParameterEventBinding(b.getStepPattern(), ((ParameterEventBinding) b).getParameterName(),
					((ParameterEventBinding) b).getKind());
		if (b instanceof ExceptionEventBinding)
			return newExceptionEventBinding(b.getStepPattern(), ((ExceptionEventBinding) b).getExceptionFullName());
		if (b instanceof ChannelEventBinding)
			return newChannelEventBinding(b.getStepPattern(), ((ChannelEventBinding) b).getChannelName(),
					((ChannelEventBinding) b).getKind());
		throw new IllegalArgumentException("Unknown binding: " + b);
	}
}
