/*
 * Stub: stands in for the maker's finite-state verification library; a property or constraint
 * given as a property pattern (".per" file).
 */
package laser.littlejil.analysis.verification.configuration;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A ".per" file (the stub's own plain text; '#' starts a comment):
 * <pre>
 *   events: submit, review, approve, close   # the alphabet (optional: else the events named below)
 *   pattern: precedence review, approve before close
 * </pre>
 * The pattern syntax is PropertyPattern's: absence, existence, universality, precedence or
 * response, scoped globally, before, after, between ... and, after ... until. Events named in the
 * pattern are primary; the others of "events:" are not.
 */
public class PerPropertyInfo extends AbstractPropertyInfo {
	public PropertyFormat getPropertyFormat() {
		return PropertyFormat.PER;
	}

	@Override
	protected Definition read(File file) throws IOException {
		Map<String, String> items = readDirectives(file, "events", "pattern");
		final String pattern = items.get("pattern");
		if (pattern == null)
			throw new IllegalArgumentException("\"pattern:\" is missing");
		return define(eventList(items.get("events")), names -> EventRegex.compile(PropertyPattern.parse(pattern, names),
				names.getEvents(), PropertyAutomaton.Kind.FEASIBLE));
	}
}
