/*
 * Stub: stands in for the property semantics of the maker's finite-state verification library.
 * A property or constraint, whatever its file format, is turned into one of these automata.
 */
package laser.littlejil.analysis.verification.configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A complete deterministic finite automaton over the event names of a property. States are
 * 0..getStateCount()-1 and the initial state is 0. Events outside the alphabet leave the state
 * unchanged: the automaton only sees the events of its property.
 * <p>
 * A VIOLATION automaton accepts the event sequences of complete runs that violate the property; a
 * FEASIBLE automaton (from a constraint) accepts the sequences a run may produce. A state from
 * which no accepting state can be reached (!canAccept) can never accept again.
 * <p>
 * The automaton body of a property (see parse) is text of this form, one item a line:
 * <pre>
 *   initial: s0
 *   violation: s2, s3
 *   s0 approve -> s1
 * </pre>
 * States are names; a line "from event -> to" is a transition; an event of the alphabet that has
 * no transition from a state leaves that state unchanged. At most one transition per state and
 * event. The violation states are the accepting states of the VIOLATION automaton.
 */
public class PropertyAutomaton {
	public enum Kind { VIOLATION, FEASIBLE }

	private final Kind kind_;
	private final List<String> events_;
	private final Map<String, Integer> eventIndex_ = new HashMap<String, Integer>();
	private final int[][] next_;
	private final boolean[] accepting_;
	private final boolean[] canAccept_;

	private PropertyAutomaton(Kind kind, List<String> events, int[][] next, boolean[] accepting) {
		kind_ = kind;
		events_ = Collections.unmodifiableList(new ArrayList<String>(events));
		for (int i = 0; i < events.size(); i++)
			eventIndex_.put(events.get(i), i);
		next_ = next;
		accepting_ = accepting;
		canAccept_ = accepting.clone();
		for (boolean changed = true; changed;) {
			changed = false;
			for (int s = 0; s < next.length; s++)
				for (int t : next[s])
					if (!canAccept_[s] && canAccept_[t])
						canAccept_[s] = changed = true;
		}
	}

	/**
	 * The minimal automaton equivalent to the given one. next[state][i] is the successor on
	 * events.get(i); state 0 is initial.
	 */
	public static PropertyAutomaton of(Kind kind, List<String> events, int[][] next, boolean[] accepting) {
		int n = next.length;
		int m = events.size();
		// keep the states reachable from 0, numbered in breadth-first order
		int[] order = new int[n];
		int[] number = new int[n];
		Arrays.fill(number, -1);
		number[0] = 0;
		int count = 1;
		for (int i = 0; i < count; i++)
			for (int t : next[order[i]])
				if (number[t] < 0) {
					number[t] = count;
					order[count++] = t;
				}
		// Moore's refinement: states stay together while their class and their successors'
		// classes agree; the initial state always gets class 0.
		int[] cls = new int[count];
		int classes = -1;
		while (true) {
			Map<List<Integer>, Integer> ids = new HashMap<List<Integer>, Integer>();
			int[] refined = new int[count];
			for (int s = 0; s < count; s++) {
				List<Integer> signature = new ArrayList<Integer>();
				signature.add(classes < 0 ? (accepting[order[s]] ? 1 : 0) : cls[s]);
				if (classes >= 0)
					for (int e = 0; e < m; e++)
						signature.add(cls[number[next[order[s]][e]]]);
				Integer id = ids.get(signature);
				if (id == null)
					ids.put(signature, id = ids.size());
				refined[s] = id;
			}
			boolean stable = ids.size() == classes;
			cls = refined;
			classes = ids.size();
			if (stable)
				break;
		}
		int[][] minNext = new int[classes][m];
		boolean[] minAccepting = new boolean[classes];
		for (int s = 0; s < count; s++) {
			minAccepting[cls[s]] = accepting[order[s]];
			for (int e = 0; e < m; e++)
				minNext[cls[s]][e] = cls[number[next[order[s]][e]]];
		}
		return new PropertyAutomaton(kind, events, minNext, minAccepting);
	}

	/** The VIOLATION automaton given by an automaton body (format above), over the events of names. */
	static PropertyAutomaton parse(String text, EventNames names) {
		Map<String, Integer> states = new HashMap<String, Integer>();
		List<int[]> transitions = new ArrayList<int[]>();
		BitSet violation = new BitSet();
		String initial = null;
		for (String line : text.split("\\r?\\n")) {
			EventLexer lex = new EventLexer(line.replaceAll("#.*", ""));
			if (lex.atEnd())
				continue;
			String first = lex.name();
			if (lex.accept(":")) {
				if (first.equals("initial")) {
					initial = lex.name();
					lex.expectEnd();
				} else if (first.equals("violation")) {
					do
						violation.set(state(states, lex.name()));
					while (lex.accept(","));
					lex.expectEnd();
				} else
					throw lex.error("unknown item \"" + first + "\"");
			} else {
				int event = names.index(lex.name());
				lex.expect("->");
				int[] t = {state(states, first), event, state(states, lex.name())};
				lex.expectEnd();
				transitions.add(t);
			}
		}
		if (initial == null)
			throw new IllegalArgumentException("the automaton has no \"initial:\" state");
		// renumber so that the initial state is 0
		int init = state(states, initial);
		int n = states.size();
		int[] map = new int[n];
		for (int s = 0; s < n; s++)
			map[s] = s == init ? 0 : (s == 0 ? init : s);
		int m = names.getEvents().size();
		int[][] next = new int[n][m];
		for (int s = 0; s < n; s++)
			Arrays.fill(next[map[s]], map[s]);
		boolean[][] defined = new boolean[n][m];
		for (int[] t : transitions) {
			if (defined[map[t[0]]][t[1]])
				throw new IllegalArgumentException("two transitions on \"" + names.getEvents().get(t[1])
						+ "\" leave the same state");
			defined[map[t[0]]][t[1]] = true;
			next[map[t[0]]][t[1]] = map[t[2]];
		}
		boolean[] accepting = new boolean[n];
		for (int s = violation.nextSetBit(0); s >= 0; s = violation.nextSetBit(s + 1))
			accepting[map[s]] = true;
		return of(Kind.VIOLATION, names.getEvents(), next, accepting);
	}

	private static int state(Map<String, Integer> states, String name) {
		Integer s = states.get(name);
		if (s == null)
			states.put(name, s = states.size());
		return s;
	}

	/** The automaton accepting exactly the sequences this one rejects. */
	public PropertyAutomaton complement(Kind kind) {
		boolean[] accepting = new boolean[accepting_.length];
		for (int s = 0; s < accepting.length; s++)
			accepting[s] = !accepting_[s];
		return new PropertyAutomaton(kind, events_, next_, accepting);
	}

	/** The alphabet: the only events this automaton reacts to. */
	public List<String> getEvents() {
		return events_;
	}

	public int getStateCount() {
		return next_.length;
	}

	public int getInitialState() {
		return 0;
	}

	/** The state after event; an event outside the alphabet leaves the state unchanged. */
	public int step(int state, String event) {
		Integer e = eventIndex_.get(event);
		return e == null ? state : next_[state][e];
	}

	public boolean isAccepting(int state) {
		return accepting_[state];
	}

	/** Whether some continuation from this state reaches an accepting state. */
	public boolean canAccept(int state) {
		return canAccept_[state];
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(kind_ + " automaton over " + events_ + "\n");
		for (int s = 0; s < next_.length; s++) {
			b.append(s).append(accepting_[s] ? " (accepting)" : "").append(":");
			for (int e = 0; e < events_.size(); e++)
				if (next_[s][e] != s)
					b.append(" ").append(events_.get(e)).append("->").append(next_[s][e]);
			b.append("\n");
		}
		return b.toString();
	}
}
