/*
 * Stub: part of the stand-in for the maker's finite-state verification library; the alphabet a
 * property text is read against. A declared alphabet is closed (an unknown event is an error); with
 * none declared, the names the text mentions form the alphabet. Records the mentioned (primary)
 * events.
 */
package laser.littlejil.analysis.verification.configuration;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class EventNames {
	private final List<String> events_;
	private final boolean open_;
	private final Set<String> mentioned_ = new LinkedHashSet<String>();

	/** declared null: the alphabet grows with every name met. */
	EventNames(List<String> declared) {
		open_ = declared == null;
		events_ = open_ ? new ArrayList<String>() : new ArrayList<String>(declared);
	}

	int index(String name) {
		int i = events_.indexOf(name);
		if (i < 0) {
			if (!open_)
				throw new IllegalArgumentException("event \"" + name + "\" is not in the alphabet " + events_);
			events_.add(name);
			i = events_.size() - 1;
		}
		mentioned_.add(name);
		return i;
	}

	BitSet set(String name) {
		BitSet set = new BitSet();
		set.set(index(name));
		return set;
	}

	/** Every event of the alphabet. */
	BitSet all() {
		BitSet set = new BitSet();
		set.set(0, events_.size());
		return set;
	}

	List<String> getEvents() {
		return events_;
	}

	Set<String> getMentioned() {
		return mentioned_;
	}
}
