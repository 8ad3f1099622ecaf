// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// reads and writes a resolved project-based process information (in the files the launched
// JVMs read).
package laser.littlejil.analysis.translation.configuration.xml;

import laser.littlejil.analysis.translation.configuration.LJProcessProjectInfo;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * Flat keys in a section tagged with type "resolved_project": project_path (the project's
 * file-system path), module_name, root_step_name, lj_version and the list artifact_class_paths.
 */
public class LJProcessProjectInfoXML implements XMLTags {
	public static final String TYPE = "resolved_project";

	/**
	 * Fills info from the section and returns it; returns null, leaving info unchanged, when the
	 * section is not of type "resolved_project".
	 */
	public static LJProcessProjectInfo load(LJProcessProjectInfo info, DialogSettings s) {
		if (!TYPE.equals(s.get("type")))
			return null;
		info.setLJProjectName(s.get("project_path"));
		info.setModuleName(s.get("module_name"));
		info.setRootStepName(s.get("root_step_name"));
		info.setVersion(LJProcessFileInfoXML.loadVersion(s));
		info.getArtifactClassPaths().clear();
		String[] paths = s.getArray("artifact_class_paths");
		if (paths != null) {
			for (String p : paths)
				info.addArtifactClassPath(p);
		}
		return info;
	}

	public static void save(LJProcessProjectInfo info, DialogSettings s) {
		s.put("type", TYPE);
		s.put("project_path", info.getLJProjectName());
		s.put("module_name", info.getModuleName());
		s.put("root_step_name", info.getRootStepName());
		s.put("lj_version", info.getVersion().toString());
		s.put("artifact_class_paths", info.getArtifactClassPaths().toArray(new String[0]));
	}
}
