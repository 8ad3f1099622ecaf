package laser.littlejil.analysis.ui.model;

import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.adapter.lj1_4.ProgramAdapter;
import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.LJProcessProjectInfo;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;

/**
 * Process info that names the Little-JIL project by its workspace name. resolve() turns it into an
 * LJProcessProjectInfo holding the file-system path and the classpaths.
 */
public class LJProcessProjectInfoUnresolved implements IProcessInfo {
	
	private String ljProjectName_;	// the name of the Little-JIL project which contains the Little-JIL process definition
	private String moduleName_;	// the name of the module in the Little-JIL definition to analyze
	private String rootStepName_;	// the root step name in the module to analyze
	private LittleJILVersion version_;	// the Little-JIL version (currently only 1.4 is allowed) 
	
	/**
	 * Fields start empty rather than null, so equals() can compare them directly.
	 */
	public LJProcessProjectInfoUnresolved() {
		ljProjectName_ = "";
		moduleName_ = "";
		rootStepName_ = "";
		version_ = LittleJILVersion.LJ_1_4;	// default to LJ version 1.4
	}
	
	/**
	 * Returns the Little-JIL program associated with the current project settings
	 * @return the Little-JIL process which is to be analyzed
	 * @throws Exception if an exception occurs during process fetching 
	 */
	@Override
	public ILJProgram getProcess() throws Exception {
		// The project is looked up by name, and the path of its location URI is the directory
		// given to the loader.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(ljProjectName_);
		String processPath = project.getLocationURI().getPath();

		// Only LJ_1_4 can be loaded; any other version is rejected with
		// ConfigurationFileException.
		if (version_ == LittleJILVersion.LJ_1_4) {
			return ProgramAdapter.loadLjx(processPath,
									getModuleName(), getRootStepName());
		} 

		throw new ConfigurationFileException("Unsupported version: " + version_); //$NON-NLS-1$
	}

	/**
	 * Returns name of the Eclipse project that contains the Little-JIL process to be analyzed
	 * @returns the name of the Little-JIL Eclipse project
	 */
	@Override
	public String getLJProjectName() {
		return ljProjectName_;
	}

	@Override
	public void setLJProjectName(String projectDirName) {
		ljProjectName_ = projectDirName;
	}
	
	@Override
	public String getProcessName() {
		// The process name is the module name up to its first dot, so "Proc.mod" gives "Proc". The
		// module name must contain a dot, or substring throws StringIndexOutOfBoundsException.
		return moduleName_.substring(0, moduleName_.indexOf('.'));
	}

	/**
	 * Returns the top-level parent name of the analysis's associated Little-JIL process.
	 * This defines the program's scope to be analyzed.
	 * @return the fully scoped program's parent name, including the module and step names.
	 */
	@Override
	public String getModuleName() {
		return moduleName_;
	}

	@Override
	public void setModuleName(String moduleName) {
		moduleName_ = moduleName;
	}

	/**
	 * Returns the name of the Little-JIL program's final-most sub-step to be analyzed
	 * @return the Little-JIL program's final-most substep name
	 */
	@Override
	public String getRootStepName() {
		return rootStepName_;
	}

	@Override
	public void setRootStepName(String rootStepName) {
		rootStepName_ = rootStepName;
	}

	@Override
	public LittleJILVersion getVersion() {
		return version_;
	}

	/**
	 * Sets the version of the Little-JIL program which is to be analyzed.
	 * Currently, only version 1.4 is supported.
	 * @param version the Little-JIL program's version
	 */
	@Override
	public void setVersion(LittleJILVersion version) {
		version_ = version;
	}
	
	/**
	 * Returns the path where source and class artifacts will be stored. Includes the
	 * paths of the current LJ Eclipse project and all referenced projects.
	 * @return the path of all source and class artifacts for the current settings
	 */
	@Override
	public List<String> getArtifactClassPaths() {
		// Order of entries: the project location, then referenced projects, then library entries
		// of the raw Java classpath.
		List<String> paths = new ArrayList<String>();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(ljProjectName_);
		// A CoreException stops the collection, and the paths gathered so far are returned.
		try {
			
			// Add the path of the current Eclipse LJ project to the list of paths
			paths.add(project.getLocation().toString());
			
			// Add the paths of other potentially referenced projects to the list of paths
			IProject[] referenced = project.getReferencedProjects();
			for (IProject p : referenced) {
				paths.add(p.getLocation().toString());
			}
			
            // The following will add the Java artifact classpaths
            // to the list paths.
            IJavaProject jp = JavaCore.create(ResourcesPlugin.getWorkspace()
                      .getRoot()).getJavaProject(project.getName());
            // A JavaModelException from reading the raw classpath is a CoreException and is
            // handled by the catch below.
            for (IClasspathEntry cp : jp.getRawClasspath()) {
              // Only library entries are added; source, project, container and variable entries
              // are skipped.
              if (cp.getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
                  IPath path = cp.getPath();
                  paths.add(path.toFile().getAbsolutePath());
              }
            }
		} catch (CoreException e) {
			System.out.print(e.getMessage());
		}
		return paths;
	}
	
	/**
	 * Returns whether this ProcessInfo object is equal to the one given.
	 * For the fields to match, the projects, as well as the 
	 * Little-JIL versions, modules and steps must be equal. 
	 * @param info the ProcessInfo object to compare
	 * @return whether this ProcessInfo object is equal to the passed one 
	 */
	@Override
	public boolean equals(IProcessInfo info) {		
		if (!(info instanceof LJProcessProjectInfoUnresolved)) {
			return false;
		}
		
		LJProcessProjectInfoUnresolved pInfo = (LJProcessProjectInfoUnresolved)info;
		
		if (!getLJProjectName().equals(pInfo.getLJProjectName())) {
			return false;
		}
		if (!getModuleName().equals(pInfo.getModuleName())) {
			return false;
		}
		if (!getRootStepName().equals(pInfo.getRootStepName())) {
			return false;
		}
		if (getVersion() != pInfo.getVersion()) {
			return false;
		}
		return true;
	}

	
	/**
	 * Copies all the fields from the passed ProcessInfo object.
	 * @param src the ProcessInfo object to copy
	 */
	@Override
	public void copy(IProcessInfo src) {
		// Any other kind of IProcessInfo is ignored, leaving this object unchanged.
		if (!(src instanceof LJProcessProjectInfoUnresolved)) {
			return;
		}
		
		LJProcessProjectInfoUnresolved pInfo = (LJProcessProjectInfoUnresolved)src;
		 
		setLJProjectName(pInfo.getLJProjectName());
		setModuleName(pInfo.getModuleName());
		setRootStepName(pInfo.getRootStepName());
		setVersion(pInfo.getVersion());
	}
	
	/**
	 * Return a resolved version of this object
	 */
	public LJProcessProjectInfo resolve() {

		// The resolved project name holds the project's file-system path, not its workspace name.
		LJProcessProjectInfo pInfo = new LJProcessProjectInfo();
		
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getLJProjectName());
		String processPath = project.getLocationURI().getPath();

		pInfo.setLJProjectName(processPath);
		pInfo.setModuleName(getModuleName());
		pInfo.setRootStepName(getRootStepName());
		pInfo.setVersion(getVersion());
		// Classpaths are computed at resolve time, so they reflect the workspace as it is now.
		for(String s : getArtifactClassPaths())
			pInfo.addArtifactClassPath(s);
		
		return pInfo;
	}

}
