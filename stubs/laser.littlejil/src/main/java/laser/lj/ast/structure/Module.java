// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One module (one .ljx file): its name, its top-level step declarations (process fragments) and
 * the names of the fragments it exports to other modules and to analyses.
 */
public class Module {
	private final String name_;
	private final List<StepDeclaration> fragments_ = new ArrayList<StepDeclaration>();
	private final Set<String> exported_ = new LinkedHashSet<String>();

	public Module(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}

	public List<StepDeclaration> getProcessFragments() {
		return fragments_;
	}

	/**
	 * The top-level declaration with this name, or null.
	 */
	public StepDeclaration getProcessFragment(String stepName) {
		for (StepDeclaration s : fragments_) {
			if (s.getStepName().equals(stepName))
				return s;
		}
		return null;
	}

	/**
	 * @param exported whether other modules and analyses may use the fragment as a root
	 */
	public void addProcessFragment(StepDeclaration fragment, boolean exported) {
		fragments_.add(fragment);
		if (exported)
			exported_.add(fragment.getStepName());
	}

	/**
	 * Names of the exported fragments, in file order.
	 */
	public Set<String> getExportedProcessFragments() {
		return exported_;
	}

	public String toString() {
		return name_;
	}
}
