// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// one minimal cut set.
package laser.littlejil.analysis.fta.qualitative.mcs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;

/**
 * Basic events that together cause the top event, none of them superfluous. Condition events
 * (an exception thrown, an alternative failing) are normal behaviour of the process; the boolean
 * arguments say whether they count.
 */
public class MinimalCutSet {
	private final List<FaultTreeEvent> events_;

	/**
	 * @param events basic events (without causes)
	 */
	public MinimalCutSet(List<FaultTreeEvent> events) {
		events_ = new ArrayList<FaultTreeEvent>(events);
	}

	public List<FaultTreeEvent> getEvents() {
		return Collections.unmodifiableList(events_);
	}

	public int size(boolean includeConditions) {
		return events(includeConditions).size();
	}

	public List<String> toStringList(boolean includeConditions, AbstractEventDescGenerator descGenerator) {
		List<String> ret = new ArrayList<String>();
		for (FaultTreeEvent e : events(includeConditions))
			ret.add(descGenerator.getDescription(e));
		return ret;
	}

	/**
	 * Whether the basic event with this key is in the set.
	 */
	public boolean contains(String key) {
		for (FaultTreeEvent e : events_) {
			if (e.getKey().equals(key))
				return true;
		}
		return false;
	}

	private List<FaultTreeEvent> events(boolean includeConditions) {
		List<FaultTreeEvent> ret = new ArrayList<FaultTreeEvent>();
		for (FaultTreeEvent e : events_) {
			if (includeConditions || !e.getKind().isCondition())
				ret.add(e);
		}
		return ret;
	}
}
