/*
 * Stub: part of the stand-in for the maker's finite-state verification library; property
 * patterns (the body of a ".per" file and of a pattern property in a ".prop" project).
 */
package laser.littlejil.analysis.verification.configuration;

import static laser.littlejil.analysis.verification.configuration.EventRegex.alt;
import static laser.littlejil.analysis.verification.configuration.EventRegex.any;
import static laser.littlejil.analysis.verification.configuration.EventRegex.cat;
import static laser.littlejil.analysis.verification.configuration.EventRegex.minus;
import static laser.littlejil.analysis.verification.configuration.EventRegex.opt;
import static laser.littlejil.analysis.verification.configuration.EventRegex.star;
import static laser.littlejil.analysis.verification.configuration.EventRegex.sym;

import java.util.BitSet;

import laser.littlejil.analysis.verification.configuration.EventRegex.Node;

/**
 * A pattern says what a run must do, within a scope:
 * <pre>
 *   spec    := pattern [scope]
 *   pattern := 'absence' set            no event of set occurs
 *            | 'existence' set          some event of set occurs
 *            | 'universality' set       only events of set occur
 *            | 'precedence' S ',' P     every P has an S before it
 *            | 'response' P ',' S       every P has an S after it
 *   scope   := 'globally'                      the whole run (the default)
 *            | 'before' R                      the part before the first R (no R: nothing to check)
 *            | 'after' Q                       the part after the first Q
 *            | 'between' Q 'and' R             each part from a Q to the next R (an unclosed part is not checked)
 *            | 'after' Q 'until' R             as between, and an unclosed part is checked too
 *   set     := event | '{' event (',' event)* '}'
 * </pre>
 * Example: "response submit, review between assign and close".
 */
final class PropertyPattern {
	/** The sequences over the alphabet of names that satisfy the pattern. */
	static Node parse(String text, EventNames names) {
		EventLexer lex = new EventLexer(text);
		String kind = lex.name();
		BitSet a = set(lex, names);
		BitSet b = null;
		if (kind.equals("precedence") || kind.equals("response")) {
			lex.expect(",");
			b = set(lex, names);
		} else if (!kind.equals("absence") && !kind.equals("existence") && !kind.equals("universality"))
			throw new IllegalArgumentException("unknown pattern \"" + kind + "\"");
		Node ret;
		if (lex.atEnd() || lex.accept("globally")) {
			ret = segment(kind, a, b, names.all());
		} else if (lex.accept("before")) {
			BitSet r = set(lex, names);
			BitSet all = names.all();
			BitSet u = minus(all, r);
			ret = alt(any(u), cat(segment(kind, a, b, u), sym(r), any(all)));
		} else if (lex.accept("after")) {
			BitSet q = set(lex, names);
			if (lex.accept("until")) {
				BitSet r = set(lex, names);
				BitSet u = minus(names.all(), r);
				ret = cat(closedParts(q, r, segment(kind, a, b, u), names.all()), opt(cat(sym(q), segment(kind, a, b, u))));
			} else {
				ret = cat(any(minus(names.all(), q)), opt(cat(sym(q), segment(kind, a, b, names.all()))));
			}
		} else if (lex.accept("between")) {
			BitSet q = set(lex, names);
			lex.expect("and");
			BitSet r = set(lex, names);
			BitSet u = minus(names.all(), r);
			ret = cat(closedParts(q, r, segment(kind, a, b, u), names.all()), opt(cat(sym(q), any(u))));
		} else
			throw lex.error("expected a scope");
		lex.expectEnd();
		return ret;
	}

	/** Runs made of events outside any part and of parts "Q segment R". */
	private static Node closedParts(BitSet q, BitSet r, Node segment, BitSet all) {
		return star(alt(sym(minus(all, q)), cat(sym(q), segment, sym(r))));
	}

	/** The sequences over the events u in which the pattern holds. */
	private static Node segment(String kind, BitSet a, BitSet b, BitSet u) {
		BitSet ua = (BitSet) a.clone();
		ua.and(u);
		if (kind.equals("absence"))
			return any(minus(u, a));
		if (kind.equals("existence"))
			return cat(any(minus(u, a)), sym(ua), any(u));
		if (kind.equals("universality"))
			return any(ua);
		if (kind.equals("precedence"))
			return cat(any(minus(u, a, b)), opt(cat(sym(ua), any(u))));
		// response: each a is answered by a later b
		BitSet ub = (BitSet) b.clone();
		ub.and(u);
		return star(alt(sym(minus(u, a)), cat(sym(ua), any(minus(u, b)), sym(ub))));
	}

	private static BitSet set(EventLexer lex, EventNames names) {
		if (!lex.accept("{"))
			return names.set(lex.name());
		BitSet set = new BitSet();
		do
			set.or(names.set(lex.name()));
		while (lex.accept(","));
		lex.expect("}");
		return set;
	}
}
