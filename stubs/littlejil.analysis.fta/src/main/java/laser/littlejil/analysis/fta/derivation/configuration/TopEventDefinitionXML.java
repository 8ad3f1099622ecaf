// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// reads and writes the top event definition.
package laser.littlejil.analysis.fta.derivation.configuration;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * Keys type (a TopEventType name), step_pattern (its text form) and artifact. A missing key
 * leaves that part unchanged.
 */
public class TopEventDefinitionXML implements XMLTags {
	/**
	 * @throws ConfigurationFileException when the type or the step pattern cannot be read
	 */
	public static void load(TopEventDefinition def, DialogSettings s) {
		try {
			if (s.get("type") != null)
				def.setType(TopEventType.valueOf(s.get("type")));
			if (s.get("step_pattern") != null)
				def.setStepPattern(StepPatternSerialization.parse(s.get("step_pattern")));
		} catch (IllegalArgumentException e) {
			throw new ConfigurationFileException("Invalid top event definition: " + e.getMessage());
		}
		if (s.get("artifact") != null)
			def.setArtifactName(s.get("artifact"));
	}

	public static void save(TopEventDefinition def, DialogSettings s) {
		s.put("type", def.getType().toString());
		s.put("step_pattern", def.getStepPattern().toString());
		s.put("artifact", def.getArtifactName());
	}
}
