// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// reads and writes the derivation memory setting.
package laser.littlejil.analysis.fta.derivation.configuration;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * Keys xms and xmx, in MB. A missing key leaves that value unchanged.
 */
public class DerivationMemSettingXML implements XMLTags {
	/**
	 * @throws ConfigurationFileException when a value is not a number
	 */
	public static void load(DerivationMemSetting setting, DialogSettings s) {
		try {
			if (s.get("xms") != null)
				setting.setXms(s.getInt("xms"));
			if (s.get("xmx") != null)
				setting.setXmx(s.getInt("xmx"));
		} catch (NumberFormatException e) {
			throw new ConfigurationFileException("Invalid derivation memory setting: " + e.getMessage());
		}
	}

	public static void save(DerivationMemSetting setting, DialogSettings s) {
		s.put("xms", setting.getXms());
		s.put("xmx", setting.getXmx());
	}
}
