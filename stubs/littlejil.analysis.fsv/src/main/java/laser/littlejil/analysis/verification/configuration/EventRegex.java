/*
 * Stub: part of the stand-in for the maker's finite-state verification library; regular
 * expressions over events (the body of a ".qre" file) and their compilation into automata.
 */
package laser.littlejil.analysis.verification.configuration;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Syntax, over the event names of an alphabet:
 * <pre>
 *   expr := seq ('|' seq)*                          alternatives
 *   seq  := (item [';'])*                           sequence (';' optional, empty = empty sequence)
 *   item := atom ('*' | '+' | '?')*                 repetition
 *   atom := event | '.' | '[' ['-'] event (',' event)* ']' | '(' expr ')'
 * </pre>
 * "." is any event of the alphabet, "[a, b]" one of a or b, "[-a, b]" any event but a and b.
 * An expression denotes a set of whole event sequences, e.g. "[-b]* b .*" is every sequence with
 * at least one b.
 */
final class EventRegex {
	abstract static class Node {
	}

	private static final class Sym extends Node {
		final BitSet set_;
		Sym(BitSet set) { set_ = set; }
	}

	private static final class Cat extends Node {
		final Node a_, b_;
		Cat(Node a, Node b) { a_ = a; b_ = b; }
	}

	private static final class Alt extends Node {
		final Node a_, b_;
		Alt(Node a, Node b) { a_ = a; b_ = b; }
	}

	private static final class Star extends Node {
		final Node a_;
		Star(Node a) { a_ = a; }
	}

	static final Node EMPTY = new Node() {};

	static Node sym(BitSet set) {
		return new Sym(set);
	}

	static Node cat(Node... nodes) {
		Node n = EMPTY;
		for (Node m : nodes)
			n = n == EMPTY ? m : (m == EMPTY ? n : new Cat(n, m));
		return n;
	}

	static Node alt(Node a, Node b) {
		return new Alt(a, b);
	}

	static Node star(Node a) {
		return new Star(a);
	}

	static Node opt(Node a) {
		return new Alt(a, EMPTY);
	}

	/** Any sequence of events from set. */
	static Node any(BitSet set) {
		return star(sym(set));
	}

	static BitSet minus(BitSet a, BitSet... b) {
		BitSet ret = (BitSet) a.clone();
		for (BitSet x : b)
			ret.andNot(x);
		return ret;
	}

	static Node parse(String text, EventNames names) {
		EventLexer lex = new EventLexer(text);
		Node n = expr(lex, names);
		lex.expectEnd();
		return n;
	}

	private static Node expr(EventLexer lex, EventNames names) {
		Node n = seq(lex, names);
		while (lex.accept("|"))
			n = alt(n, seq(lex, names));
		return n;
	}

	private static Node seq(EventLexer lex, EventNames names) {
		Node n = EMPTY;
		while (!lex.atEnd() && !lex.peek().equals(")") && !lex.peek().equals("|")) {
			Node item = atom(lex, names);
			while (true) {
				if (lex.accept("*"))
					item = star(item);
				else if (lex.accept("+"))
					item = cat(item, star(item));
				else if (lex.accept("?"))
					item = opt(item);
				else
					break;
			}
			n = cat(n, item);
			lex.accept(";");
		}
		return n;
	}

	private static Node atom(EventLexer lex, EventNames names) {
		if (lex.accept("(")) {
			Node n = expr(lex, names);
			lex.expect(")");
			return n;
		}
		if (lex.accept("."))
			return sym(names.all());
		if (lex.accept("[")) {
			boolean negated = lex.accept("-");
			BitSet set = new BitSet();
			if (!(negated && lex.peek() != null && lex.peek().equals("]")))
				do
					set.or(names.set(lex.name()));
				while (lex.accept(","));
			lex.expect("]");
			return sym(negated ? minus(names.all(), set) : set);
		}
		if (!lex.isName())
			throw lex.error("expected an event");
		return sym(names.set(lex.name()));
	}

	/** The minimal automaton accepting the sequences over events that node denotes. */
	static PropertyAutomaton compile(Node node, List<String> events, PropertyAutomaton.Kind kind) {
		Nfa nfa = new Nfa();
		int[] ends = nfa.build(node);
		Map<BitSet, Integer> ids = new HashMap<BitSet, Integer>();
		List<BitSet> sets = new ArrayList<BitSet>();
		List<int[]> next = new ArrayList<int[]>();
		BitSet start = new BitSet();
		start.set(ends[0]);
		sets.add(nfa.closure(start));
		ids.put(sets.get(0), 0);
		for (int d = 0; d < sets.size(); d++) {
			int[] row = new int[events.size()];
			for (int e = 0; e < events.size(); e++) {
				BitSet target = new BitSet();
				BitSet from = sets.get(d);
				for (int s = from.nextSetBit(0); s >= 0; s = from.nextSetBit(s + 1))
					for (int i = 0; i < nfa.moveSets_.get(s).size(); i++)
						if (nfa.moveSets_.get(s).get(i).get(e))
							target.set(nfa.moveTargets_.get(s).get(i));
				target = nfa.closure(target);
				Integer id = ids.get(target);
				if (id == null) {
					ids.put(target, id = sets.size());
					sets.add(target);
				}
				row[e] = id;
			}
			next.add(row);
		}
		boolean[] accepting = new boolean[sets.size()];
		for (int d = 0; d < accepting.length; d++)
			accepting[d] = sets.get(d).get(ends[1]);
		return PropertyAutomaton.of(kind, events, next.toArray(new int[0][]), accepting);
	}

	/** Thompson's construction: every node gets a start and an end state. */
	private static final class Nfa {
		final List<List<Integer>> empty_ = new ArrayList<List<Integer>>();
		final List<List<BitSet>> moveSets_ = new ArrayList<List<BitSet>>();
		final List<List<Integer>> moveTargets_ = new ArrayList<List<Integer>>();

		int state() {
			empty_.add(new ArrayList<Integer>());
			moveSets_.add(new ArrayList<BitSet>());
			moveTargets_.add(new ArrayList<Integer>());
			return empty_.size() - 1;
		}

		int[] build(Node n) {
			if (n instanceof Cat) {
				int[] a = build(((Cat) n).a_);
				int[] b = build(((Cat) n).b_);
				empty_.get(a[1]).add(b[0]);
				return new int[]{a[0], b[1]};
			}
			int s = state();
			int e = state();
			if (n instanceof Sym) {
				moveSets_.get(s).add(((Sym) n).set_);
				moveTargets_.get(s).add(e);
			} else if (n instanceof Alt) {
				for (Node m : new Node[]{((Alt) n).a_, ((Alt) n).b_}) {
					int[] x = build(m);
					empty_.get(s).add(x[0]);
					empty_.get(x[1]).add(e);
				}
			} else if (n instanceof Star) {
				int[] x = build(((Star) n).a_);
				empty_.get(s).add(x[0]);
				empty_.get(s).add(e);
				empty_.get(x[1]).add(x[0]);
				empty_.get(x[1]).add(e);
			} else {
				empty_.get(s).add(e);
			}
			return new int[]{s, e};
		}

		BitSet closure(BitSet states) {
			BitSet ret = (BitSet) states.clone();
			List<Integer> work = new ArrayList<Integer>();
			for (int s = ret.nextSetBit(0); s >= 0; s = ret.nextSetBit(s + 1))
				work.add(s);
			while (!work.isEmpty())
				for (int t : empty_.get(work.remove(work.size() - 1)))
					if (!ret.get(t)) {
						ret.set(t);
						work.add(t);
					}
			return ret;
		}
	}
}
