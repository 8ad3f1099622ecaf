/*
 * Stub: stands in for the maker's finite-state verification library; reads and writes a verifier
 * setting: keys verifier_type, xms, xmx and trace_on_unoptimized_process.
 */
package laser.littlejil.analysis.verification.configuration.xml;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;
import laser.littlejil.analysis.verification.configuration.VerifierSetting;
import laser.littlejil.analysis.verification.configuration.VerifierType;

public class VerifierSettingXML implements XMLTags {
	/** Keys absent from the section leave the setting's values; bad values throw ConfigurationFileException. */
	public static void load(VerifierSetting setting, DialogSettings s) {
		try {
			if (s.get("verifier_type") != null)
				setting.setVerifierType(VerifierType.valueOf(s.get("verifier_type")));
			if (s.get("xms") != null)
				setting.getVerifierParameters().setXms(s.getInt("xms"));
			if (s.get("xmx") != null)
				setting.getVerifierParameters().setXmx(s.getInt("xmx"));
		} catch (IllegalArgumentException e) {
			throw new ConfigurationFileException("Invalid verifier setting: " + e.getMessage());
		}
		setting.setTraceOnUnoptimizedProcess(s.getBoolean("trace_on_unoptimized_process"));
	}

	public static void save(VerifierSetting setting, DialogSettings s) {
		s.put("verifier_type", setting.getVerifierType().name());
		s.put("xms", setting.getVerifierParameters().getXms());
		s.put("xmx", setting.getVerifierParameters().getXmx());
		s.put("trace_on_unoptimized_process", setting.isTraceOnUnoptimizedProcess());
	}
}
