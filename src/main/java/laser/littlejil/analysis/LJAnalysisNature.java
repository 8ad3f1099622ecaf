/*
 * Project nature that does nothing in configure or deconfigure; it only keeps the project Eclipse
 * hands it through setProject and returns it from getProject.
 */
package laser.littlejil.analysis;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

public class LJAnalysisNature implements IProjectNature{

	/**
	 * Holds the same string as LJAnalysisPlugin.ANALYSIS_NATURE_ID, so both name one nature.
	 */
	public static final String ID = "laser.littlejil.analysis.nature";
	
	// our project
    private IProject project_;
	
	@Override
	public void configure() throws CoreException {
	}

	@Override
	public void deconfigure() throws CoreException {
		
	} 

	@Override
	public IProject getProject() {
		return project_;
	}

	@Override
	public void setProject(IProject project) {
		project_ = project;
		
	}

	public IFile getConfigFile() {
		return null;
	}

}
