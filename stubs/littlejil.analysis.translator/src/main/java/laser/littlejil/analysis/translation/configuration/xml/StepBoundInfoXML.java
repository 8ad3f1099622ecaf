// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// reads and writes step bounds.
package laser.littlejil.analysis.translation.configuration.xml;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * The key default_bound, and a nested section specific_bounds with one item per step (key: step
 * name, value: its bound).
 */
public class StepBoundInfoXML implements XMLTags {

	/**
	 * Replaces info's bounds with the section's. A null section (absent from the file) leaves
	 * info unchanged.
	 * @throws ConfigurationFileException when a bound is not a number
	 */
	public static void load(StepBoundInfo info, DialogSettings s) {
		if (s == null)
			return;
		if (s.get("default_bound") != null)
			info.setDefaultBound(parse(s.get("default_bound"), "default bound"));
		info.resetAll();
		DialogSettings specific = s.getSection("specific_bounds");
		if (specific == null)
			return;
		for (String step : specific.getKeys())
			info.setBound(step, parse(specific.get(step), "bound of step \"" + step + "\""));
	}

	public static void save(StepBoundInfo info, DialogSettings s) {
		s.put("default_bound", info.getDefaultBound());
		DialogSettings specific = new DialogSettings("specific_bounds");
		for (String step : info.getAllSpecificSteps())
			specific.put(step, info.getBound(step));
		s.addSection(specific);
	}

	private static int parse(String value, String what) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			throw new ConfigurationFileException("Invalid " + what + ": " + value);
		}
	}
}
