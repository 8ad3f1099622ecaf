// Stub: stands in for the maker's Little-JIL workspace project model
// (laser.littlejil.eclipse.project); a small replacement written from what the analysis plug-in uses.
package laser.littlejil.eclipse.project;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import laser.lj.ast.structure.Module;

/**
 * An open workspace project holding .ljx module files at its root.
 */
public class LittleJilProject {
	private final IProject project_;

	LittleJilProject(IProject project) {
		project_ = project;
	}

	public String getName() {
		return project_.getName();
	}

	/**
	 * The modules of the project's root .ljx files, by file name; files that cannot be read are
	 * left out.
	 */
	public List<Module> getModules() {
		List<Module> modules = new ArrayList<Module>();
		for (ModuleFile mf : ModelManager.getManager().getModuleFiles(project_))
			modules.add(mf.getModule());
		return modules;
	}
}
