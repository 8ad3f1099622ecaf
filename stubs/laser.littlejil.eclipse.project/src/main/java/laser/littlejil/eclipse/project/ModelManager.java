// Stub: stands in for the maker's Little-JIL workspace project model
// (laser.littlejil.eclipse.project); a small replacement written from what the analysis plug-in uses.
package laser.littlejil.eclipse.project;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.Status;

import laser.lj.ast.FactoryFactory;
import laser.lj.ast.PersistentStoreInterface;
import laser.lj.ast.structure.Module;

/**
 * Finds the Little-JIL projects of the workspace and reads their modules. A module file is read
 * again only when it has changed, so the same Module object comes back for an unchanged file.
 */
public class ModelManager {
	private static final ModelManager INSTANCE = new ModelManager();

	/**
	 * Module files read so far, by workspace path, with the stamps they were read at.
	 */
	private final Map<String, ModuleFile> files_ = new HashMap<String, ModuleFile>();
	private final Map<String, String> stamps_ = new HashMap<String, String>();

	private ModelManager() {
	}

	public static ModelManager getManager() {
		return INSTANCE;
	}

	/**
	 * The open workspace projects with at least one .ljx file at their root, in workspace order.
	 */
	public LittleJilProject[] getWorkspaceLJProjects() {
		List<LittleJilProject> projects = new ArrayList<LittleJilProject>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (p.isOpen() && !ljxFiles(p).isEmpty())
				projects.add(new LittleJilProject(p));
		}
		return projects.toArray(new LittleJilProject[projects.size()]);
	}

	/**
	 * The file a module was read from by this manager, or null.
	 */
	public static ModuleFile getModuleFileForModule(Module module) {
		synchronized (INSTANCE) {
			for (ModuleFile mf : INSTANCE.files_.values()) {
				if (mf.getModule() == module)
					return mf;
			}
		}
		return null;
	}

	synchronized List<ModuleFile> getModuleFiles(IProject project) {
		List<ModuleFile> result = new ArrayList<ModuleFile>();
		PersistentStoreInterface store = FactoryFactory.createPersistentStoreInterface();
		for (IFile f : ljxFiles(project)) {
			String key = f.getFullPath().toString();
			String stamp = f.getModificationStamp() + "/" + f.getLocalTimeStamp();
			if (!stamp.equals(stamps_.get(key))) {
				files_.remove(key);
				stamps_.put(key, stamp);
				try {
					InputStream in = f.getContents(true);
					try {
						files_.put(key, new ModuleFile(f, store.retrieve(in, key)));
					} finally {
						in.close();
					}
				} catch (IOException | CoreException e) {
					ILog.of(ModelManager.class).log(Status.error("Cannot read Little-JIL module " + key, e));
				}
			}
			if (files_.get(key) != null)
				result.add(files_.get(key));
		}
		return result;
	}

	/**
	 * The .ljx files at the root of a project, by name.
	 */
	private static List<IFile> ljxFiles(IProject project) {
		List<IFile> files = new ArrayList<IFile>();
		try {
			for (IResource r : project.members()) {
				if (r.getType() == IResource.FILE && "ljx".equals(r.getFileExtension()))
					files.add((IFile) r);
			}
		} catch (CoreException e) {
			// a closed or missing project has no module files
		}
		files.sort((a, b) -> a.getName().compareTo(b.getName()));
		return files;
	}
}
