// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// the fields the two kinds of process information share.
package laser.littlejil.analysis.translation.configuration;

import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.translation.adapter.LittleJILVersion;

/**
 * Fields start empty rather than null, version LJ_1_4, and no artifact class paths.
 */
abstract class AbstractProcessInfo implements IProcessInfo {
	private String ljProjectName_ = "";
	private String moduleName_ = "";
	private String rootStepName_ = "";
	private LittleJILVersion version_ = LittleJILVersion.LJ_1_4;
	private final List<String> artifactClassPaths_ = new ArrayList<String>();

	@Override
	public String getLJProjectName() {
		return ljProjectName_;
	}

	@Override
	public void setLJProjectName(String projectName) {
		ljProjectName_ = projectName == null ? "" : projectName;
	}

	@Override
	public String getModuleName() {
		return moduleName_;
	}

	@Override
	public void setModuleName(String moduleName) {
		moduleName_ = moduleName == null ? "" : moduleName;
	}

	@Override
	public String getRootStepName() {
		return rootStepName_;
	}

	@Override
	public void setRootStepName(String rootStepName) {
		rootStepName_ = rootStepName == null ? "" : rootStepName;
	}

	@Override
	public LittleJILVersion getVersion() {
		return version_;
	}

	@Override
	public void setVersion(LittleJILVersion version) {
		version_ = version;
	}

	/**
	 * The live list: a viewer shows it and is refreshed after add and remove.
	 */
	@Override
	public List<String> getArtifactClassPaths() {
		return artifactClassPaths_;
	}

	/**
	 * A path already in the list is not added again.
	 */
	public void addArtifactClassPath(String path) {
		if (!artifactClassPaths_.contains(path))
			artifactClassPaths_.add(path);
	}

	public void removeArtifactClassPath(String path) {
		artifactClassPaths_.remove(path);
	}

	@Override
	public boolean equals(IProcessInfo info) {
		if (info == null || info.getClass() != getClass())
			return false;
		return ljProjectName_.equals(info.getLJProjectName())
				&& moduleName_.equals(info.getModuleName())
				&& rootStepName_.equals(info.getRootStepName())
				&& version_ == info.getVersion()
				&& artifactClassPaths_.equals(info.getArtifactClassPaths());
	}

	/**
	 * The class paths are copied into this object's own list, so a copy is a snapshot.
	 */
	@Override
	public void copy(IProcessInfo src) {
		if (src == null || src.getClass() != getClass())
			return;
		setLJProjectName(src.getLJProjectName());
		setModuleName(src.getModuleName());
		setRootStepName(src.getRootStepName());
		setVersion(src.getVersion());
		artifactClassPaths_.clear();
		artifactClassPaths_.addAll(src.getArtifactClassPaths());
	}
}
