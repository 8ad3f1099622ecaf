// Stub: stands in for the maker's Little-JIL workspace project model
// (laser.littlejil.eclipse.project); a small replacement written from what the analysis plug-in uses.
package laser.littlejil.eclipse.project;

import org.eclipse.core.resources.IFile;

import laser.lj.ast.structure.Module;

/**
 * A .ljx file of a Little-JIL project and the module read from it.
 */
public class ModuleFile {
	private final IFile file_;
	private final Module module_;

	ModuleFile(IFile file, Module module) {
		file_ = file;
		module_ = module;
	}

	/**
	 * The file name, with its .ljx extension.
	 */
	public String getName() {
		return file_.getName();
	}

	public Module getModule() {
		return module_;
	}
}
