/*
 * Stub: stands in for the maker's finite-state verification library; a binding that says which
 * happenings of the process count as an occurrence of a property event.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import laser.littlejil.analysis.translation.configuration.StepPattern;

public interface IEventBinding {
	EventDefinition getEventDefinition();

	void setEventDefinition(EventDefinition eventDefinition);

	EventBindingType getType();

	/** The steps the binding is about. */
	StepPattern getStepPattern();

	void setStepPattern(StepPattern stepPattern);

	/** A one-line text naming every setting of the binding, e.g. "COMPLETED of Review:Check". */
	String getDescription();

	/** Whether other is of the same type with the same settings (its event aside). */
	boolean equalsTo(IEventBinding other);
}
