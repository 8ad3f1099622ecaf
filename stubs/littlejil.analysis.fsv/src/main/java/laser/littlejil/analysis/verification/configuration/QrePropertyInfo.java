/*
 * Stub: stands in for the maker's finite-state verification library; a property or constraint
 * given as a quantified regular expression over events (".qre" file).
 */
package laser.littlejil.analysis.verification.configuration;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A ".qre" file (the stub's own plain text; '#' starts a comment):
 * <pre>
 *   events: submit, review, approve     # the alphabet (optional: else the events named below)
 *   property: [-approve]* (review .*)?  # the event sequences a run may show
 * </pre>
 * or, instead of "property:", "violation: &lt;expression&gt;" for the sequences that violate it.
 * The expression syntax is that of EventRegex: names, '.', [a, b], [-a, b], ';' or blank for
 * sequence, '|', '*', '+', '?', parentheses. An expression may go on over the following lines.
 * Events named in the expression are primary; the others of "events:" are not.
 */
public class QrePropertyInfo extends AbstractPropertyInfo {
	public PropertyFormat getPropertyFormat() {
		return PropertyFormat.QRE;
	}

	@Override
	protected Definition read(File file) throws IOException {
		Map<String, String> items = readDirectives(file, "events", "property", "violation");
		final String property = items.get("property");
		final String violation = items.get("violation");
		if ((property == null) == (violation == null))
			throw new IllegalArgumentException("give either \"property:\" or \"violation:\"");
		return define(eventList(items.get("events")), names -> {
			PropertyAutomaton a = EventRegex.compile(EventRegex.parse(property != null ? property : violation, names),
					names.getEvents(), PropertyAutomaton.Kind.FEASIBLE);
			return property != null ? a : a.complement(PropertyAutomaton.Kind.FEASIBLE);
		});
	}
}
