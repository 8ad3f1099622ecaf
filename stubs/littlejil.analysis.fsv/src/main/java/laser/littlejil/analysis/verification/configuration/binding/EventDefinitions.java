/*
 * Stub: stands in for the maker's finite-state verification library; the event definitions of a
 * verification setting: one for every event of its property and constraints, with or without
 * bindings, in the order of the event names.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import laser.littlejil.analysis.verification.configuration.IPropertyEvent;

public class EventDefinitions implements Iterable<EventDefinition> {
	private final Map<String, EventDefinition> definitions_ = new TreeMap<String, EventDefinition>();

	public int size() {
		return definitions_.size();
	}

	public Iterator<EventDefinition> iterator() {
		return definitions_.values().iterator();
	}

	/** The definition of the event; an empty one is created when there is none. */
	public EventDefinition getEventDefinition(String event) {
		EventDefinition d = definitions_.get(event);
		if (d == null)
			definitions_.put(event, d = new EventDefinition(event));
		return d;
	}

	/** Adds the binding to the event's definition, even when an equal one is there. */
	public void addEventBinding(String event, IEventBinding binding) {
		getEventDefinition(event).append(binding);
	}

	/** Keeps exactly one definition per given event: drops the others, adds the missing ones. */
	public void removeDefinitionsNotFor(List<IPropertyEvent> events) {
		Set<String> names = new HashSet<String>();
		for (IPropertyEvent e : events)
			names.add(e.getName());
		definitions_.keySet().retainAll(names);
		for (String name : names)
			getEventDefinition(name);
	}

	public void clear() {
		definitions_.clear();
	}
}
