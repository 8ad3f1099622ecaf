// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// where the process to analyze comes from.
package laser.littlejil.analysis.translation.configuration;

import java.util.List;

import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;

/**
 * Names a process to analyze: a process file, or a project with a module and a root step.
 * Implementations keep the identity equals(Object)/hashCode of Object, because they are mutable
 * keys of a cache (ProcessContentProviderFactory); equals(IProcessInfo) compares the fields,
 * which is how a copied snapshot is compared with the live info.
 */
public interface IProcessInfo {

	/**
	 * Loads the process.
	 */
	ILJProgram getProcess() throws Exception;

	String getLJProjectName();

	void setLJProjectName(String projectName);

	/**
	 * A short name of the process, for messages.
	 */
	String getProcessName();

	String getModuleName();

	void setModuleName(String moduleName);

	String getRootStepName();

	void setRootStepName(String rootStepName);

	LittleJILVersion getVersion();

	void setVersion(LittleJILVersion version);

	/**
	 * Folders and jars holding the artifact classes the process uses.
	 */
	List<String> getArtifactClassPaths();

	/**
	 * True when info is of the same kind and every field is equal.
	 */
	boolean equals(IProcessInfo info);

	/**
	 * Copies every field of src; a source of another kind is ignored.
	 */
	void copy(IProcessInfo src);
}
