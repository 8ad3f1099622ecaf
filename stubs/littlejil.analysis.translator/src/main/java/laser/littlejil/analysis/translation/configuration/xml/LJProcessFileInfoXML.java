// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// reads and writes a file-based process information.
package laser.littlejil.analysis.translation.configuration.xml;

import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * Flat keys in a section tagged with type "file": process_file_name, lj_version, and the list
 * artifact_class_paths.
 */
public class LJProcessFileInfoXML implements XMLTags {
	public static final String TYPE = "file";

	/**
	 * Fills info from the section and returns it; returns null, leaving info unchanged, when the
	 * section is not of type "file".
	 * @throws ConfigurationFileException when lj_version names no known version
	 */
	public static LJProcessFileInfo load(LJProcessFileInfo info, DialogSettings s) {
		if (!TYPE.equals(s.get("type")))
			return null;
		info.setProcessFileName(s.get("process_file_name"));
		info.setVersion(loadVersion(s));
		info.getArtifactClassPaths().clear();
		String[] paths = s.getArray("artifact_class_paths");
		if (paths != null) {
			for (String p : paths)
				info.addArtifactClassPath(p);
		}
		return info;
	}

	public static void save(LJProcessFileInfo info, DialogSettings s) {
		s.put("type", TYPE);
		s.put("process_file_name", info.getProcessFileName());
		s.put("lj_version", info.getVersion().toString());
		s.put("artifact_class_paths", info.getArtifactClassPaths().toArray(new String[0]));
	}

	/**
	 * The version under lj_version; LJ_1_4 when the key is absent.
	 */
	static LittleJILVersion loadVersion(DialogSettings s) {
		String v = s.get("lj_version");
		if (v == null)
			return LittleJILVersion.LJ_1_4;
		try {
			return LittleJILVersion.valueOf(v);
		} catch (IllegalArgumentException e) {
			throw new ConfigurationFileException("Unknown Little-JIL version: " + v);
		}
	}
}
