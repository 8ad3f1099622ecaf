// Stub: stands in for the maker's translator library (laser.littlejil.analysis.translation.adapter);
// a small replacement written from what the analysis plug-in uses.
package laser.littlejil.analysis.translation.adapter.lj1_4;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import laser.juliette.jul.JarJulFile;
import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.lj.ast.FactoryFactory;
import laser.lj.ast.PersistentStoreInterface;
import laser.lj.ast.structure.Connector;
import laser.lj.ast.structure.InterfaceDeclaration;
import laser.lj.ast.structure.Module;
import laser.lj.ast.structure.ParameterBinding;
import laser.lj.ast.structure.Step;
import laser.lj.ast.structure.StepDeclaration;
import laser.lj.ast.structure.StepReference;

/**
 * Loads a Little-JIL process from a project directory of .ljx modules or from a .jul file, and
 * resolves its step references.
 * <p>
 * A reference without a module names a step declared in the module of the step holding the
 * reference; a reference with a module names an exported fragment of the module of that name
 * (Module.getName()). An unresolvable reference, a binding naming a parameter the referenced step
 * lacks, or two reachable steps of the same name give an IOException.
 */
public class ProgramAdapter implements ILJProgram {
	private final StepDeclaration root_;
	// the module of every declaration in every module, and each module's declarations by name
	private final Map<StepDeclaration, Module> moduleOf_ = new IdentityHashMap<StepDeclaration, Module>();
	private final Map<Module, Map<String, StepDeclaration>> declared_ = new IdentityHashMap<Module, Map<String, StepDeclaration>>();
	private final Map<StepReference, StepDeclaration> resolved_ = new IdentityHashMap<StepReference, StepDeclaration>();
	private final Map<String, StepDeclaration> byName_ = new HashMap<String, StepDeclaration>();

	/**
	 * Loads the process rooted at an exported step of one module of a Little-JIL project.
	 * @param projectDirPath the project directory; every .ljx file directly in it is read
	 * @param moduleName the module's file name (e.g. "OrderHandling.ljx"), or else its module name
	 * @param rootStepName an exported fragment of that module
	 * @throws IOException if the directory or a module cannot be read, or a reference is broken
	 * @throws IllegalArgumentException if there is no such module or exported step
	 */
	public static ILJProgram loadLjx(String projectDirPath, String moduleName, String rootStepName)
			throws IOException {
		File dir = new File(projectDirPath);
		File[] files = dir.listFiles();
		if (files == null)
			throw new IOException("Little-JIL project directory " + projectDirPath + " cannot be read");
		Arrays.sort(files);
		PersistentStoreInterface store = FactoryFactory.createPersistentStoreInterface();
		List<Module> modules = new ArrayList<Module>();
		Module rootModule = null;
		for (File f : files) {
			if (!f.isFile() || !f.getName().endsWith(".ljx"))
				continue;
			Module m = store.retrieve(f.toURI());
			modules.add(m);
			if (f.getName().equals(moduleName))
				rootModule = m;
		}
		if (rootModule == null) {
			for (Module m : modules) {
				if (m.getName().equals(moduleName))
					rootModule = m;
			}
		}
		if (rootModule == null)
			throw new IllegalArgumentException("Module " + moduleName + " does not exist in " + projectDirPath);
		if (!rootModule.getExportedProcessFragments().contains(rootStepName))
			throw new IllegalArgumentException("Root step " + rootStepName + " does not exist in module "
					+ moduleName + " or it is not exported");
		return new ProgramAdapter(modules, rootModule.getProcessFragment(rootStepName));
	}

	/**
	 * Loads the process of a .jul file. Its root is the first exported fragment of the archive's
	 * first module.
	 * @throws IOException if the file cannot be read, its first module exports nothing, or a
	 *         reference is broken
	 */
	public static ILJProgram loadJul(String julFilePath) throws IOException {
		List<Module> modules = new JarJulFile(new File(julFilePath)).getPath();
		Module rootModule = modules.get(0);
		if (rootModule.getExportedProcessFragments().isEmpty())
			throw new IOException("Module " + rootModule.getName() + " of " + julFilePath + " exports no step");
		String rootStepName = rootModule.getExportedProcessFragments().iterator().next();
		return new ProgramAdapter(modules, rootModule.getProcessFragment(rootStepName));
	}

	private ProgramAdapter(List<Module> modules, StepDeclaration root) throws IOException {
		root_ = root;
		Map<String, Module> modulesByName = new HashMap<String, Module>();
		for (Module m : modules) {
			if (modulesByName.put(m.getName(), m) != null)
				throw new IOException("Two modules are named " + m.getName());
			Map<String, StepDeclaration> decls = new HashMap<String, StepDeclaration>();
			declared_.put(m, decls);
			for (StepDeclaration s : m.getProcessFragments())
				index(s, m, decls);
		}
		visit(root, modulesByName);
	}

	/**
	 * Records the declarations nested in a module's fragment; references are not followed.
	 */
	private void index(StepDeclaration s, Module m, Map<String, StepDeclaration> decls) {
		moduleOf_.put(s, m);
		decls.put(s.getStepName(), s);
		for (Connector c : connectors(s)) {
			if (c.getTarget() instanceof StepDeclaration)
				index((StepDeclaration) c.getTarget(), m, decls);
		}
	}

	private void visit(StepDeclaration step, Map<String, Module> modulesByName) throws IOException {
		StepDeclaration same = byName_.get(step.getStepName());
		if (same == step)
			return;
		if (same != null)
			throw new IOException("Step " + step.getStepName() + " is declared in modules "
					+ moduleOf_.get(same).getName() + " and " + moduleOf_.get(step).getName());
		byName_.put(step.getStepName(), step);
		for (Connector c : connectors(step)) {
			Step t = c.getTarget();
			if (t == null)
				continue;
			StepDeclaration target;
			if (t instanceof StepReference) {
				target = resolveReference((StepReference) t, moduleOf_.get(step), modulesByName);
				resolved_.put((StepReference) t, target);
				for (ParameterBinding b : c.getBindings()) {
					InterfaceDeclaration d = target.getDeclaration(b.getChildParameter());
					if (d == null || !(d.isInput() || d.isOutput()))
						throw new IOException("Step " + step.getStepName() + " binds parameter "
								+ b.getChildParameter() + " that step " + target.getStepName() + " lacks");
				}
			} else {
				target = (StepDeclaration) t;
			}
			visit(target, modulesByName);
		}
	}

	private StepDeclaration resolveReference(StepReference ref, Module from, Map<String, Module> modulesByName)
			throws IOException {
		String name = ref.getTargetStepName();
		if (ref.getTargetModuleName() == null || modulesByName.get(ref.getTargetModuleName()) == from) {
			StepDeclaration s = declared_.get(from).get(name);
			if (s == null)
				throw new IOException("Module " + from.getName() + " has no step " + name);
			return s;
		}
		Module m = modulesByName.get(ref.getTargetModuleName());
		if (m == null)
			throw new IOException("Reference to step " + name + " of missing module " + ref.getTargetModuleName());
		if (!m.getExportedProcessFragments().contains(name))
			throw new IOException("Module " + m.getName() + " does not export step " + name);
		return m.getProcessFragment(name);
	}

	/**
	 * The connectors of a step in visiting order: prerequisite, substeps, postrequisite, handlers.
	 */
	private static List<Connector> connectors(StepDeclaration s) {
		List<Connector> list = new ArrayList<Connector>();
		if (s.getPrerequisite() != null)
			list.add(s.getPrerequisite());
		list.addAll(s.getSubsteps());
		if (s.getPostrequisite() != null)
			list.add(s.getPostrequisite());
		list.addAll(s.getHandlers());
		return list;
	}

	@Override
	public StepDeclaration getRootStep() {
		return root_;
	}

	@Override
	public StepDeclaration resolve(Step step) {
		if (step instanceof StepDeclaration)
			return (StepDeclaration) step;
		return resolved_.get(step);
	}

	@Override
	public StepDeclaration getTargetStep(Connector connector) {
		return resolve(connector.getTarget());
	}
}
