// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// reads and writes the process information a setting hands to the launched JVMs.
package laser.littlejil.analysis.translation.configuration.xml;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.LJProcessProjectInfo;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * Dispatches on the kind of process information: LJProcessFileInfo (type "file") or
 * LJProcessProjectInfo (type "resolved_project").
 */
public class ProcessInfoXML implements XMLTags {

	/**
	 * @throws ConfigurationFileException for any other kind of process information
	 */
	public static void save(IProcessInfo info, DialogSettings s) {
		if (info instanceof LJProcessFileInfo)
			LJProcessFileInfoXML.save((LJProcessFileInfo) info, s);
		else if (info instanceof LJProcessProjectInfo)
			LJProcessProjectInfoXML.save((LJProcessProjectInfo) info, s);
		else
			throw new ConfigurationFileException("Unknown process type: "
					+ (info == null ? "none" : info.getClass().getName()));
	}

	/**
	 * @throws ConfigurationFileException when the section's type is missing or unknown
	 */
	public static IProcessInfo load(DialogSettings s) {
		String type = s.get("type");
		if (LJProcessFileInfoXML.TYPE.equals(type))
			return LJProcessFileInfoXML.load(new LJProcessFileInfo(), s);
		if (LJProcessProjectInfoXML.TYPE.equals(type))
			return LJProcessProjectInfoXML.load(new LJProcessProjectInfo(), s);
		throw new ConfigurationFileException("Unknown process type: " + type);
	}
}
