// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// the text form of step patterns, as the binding pages show and edit it.
package laser.littlejil.analysis.translation.configuration;

import java.util.ArrayList;
import java.util.List;

/**
 * Text form: the step names outermost first, innermost last, separated by ':' ("Parent:Child"),
 * and StepPatternNode.ANYSTEP for any step. Blank text is the empty pattern.
 */
public class StepPatternSerialization {
	public static final char SEPARATOR = ':';

	/**
	 * Reads a pattern. Spaces around each step name are dropped; a blank text gives the empty
	 * pattern.
	 * @throws IllegalArgumentException when a step name is empty ("A::B", ":B", "A:")
	 */
	public static StepPattern parse(String text) {
		if (text == null || text.trim().length() == 0)
			return new StepPattern();
		List<String> names = new ArrayList<String>();
		for (String segment : text.split(String.valueOf(SEPARATOR), -1)) {
			String name = segment.trim();
			if (name.length() == 0)
				throw new IllegalArgumentException("Empty step name in step pattern \"" + text + "\"");
			names.add(name);
		}
		return new StepPattern(names);
	}

	public static String serialize(StepPattern pattern) {
		StringBuilder b = new StringBuilder();
		for (String name : pattern.getStepNames()) {
			if (b.length() > 0)
				b.append(SEPARATOR);
			b.append(name);
		}
		return b.toString();
	}
}
