/*
 * Stub: stands in for the maker's finite-state verification library; a property event with its
 * bindings; the event occurs whenever any of its bindings matches.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDefinition {
	private final String eventName_;
	private final List<IEventBinding> bindings_ = new ArrayList<IEventBinding>();

	public EventDefinition(String eventName) {
		eventName_ = eventName;
	}

	public String getEventName() {
		return eventName_;
	}

	/** The bindings in the order they were added (read-only view). */
	public List<IEventBinding> getAllBindings() {
		return Collections.unmodifiableList(bindings_);
	}

	public int numberOfBindings() {
		return bindings_.size();
	}

	/**
	 * Adds the binding unless an equal one (equalsTo) is already there; returns the binding the
	 * definition holds.
	 */
	public IEventBinding addBinding(IEventBinding binding) {
		for (IEventBinding b : bindings_)
			if (b.equalsTo(binding))
				return b;
		append(binding);
		return binding;
	}

	void append(IEventBinding binding) {
		binding.setEventDefinition(this);
		bindings_.add(binding);
	}

	public void removeBinding(IEventBinding binding) {
		bindings_.remove(binding);
	}

	/** Puts neu where old was (at the end when old is not here). */
	public void replace(IEventBinding old, IEventBinding neu) {
		int i = bindings_.indexOf(old);
		neu.setEventDefinition(this);
		if (i < 0)
			bindings_.add(neu);
		else
			bindings_.set(i, neu);
	}
}
