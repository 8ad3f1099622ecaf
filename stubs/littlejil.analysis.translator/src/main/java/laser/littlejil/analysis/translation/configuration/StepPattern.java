// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// the pattern that picks the step instances an event or a top event is about.
package laser.littlejil.analysis.translation.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A chain of step names: the root node is the innermost step, and each next node is the pattern
 * of its parent step. The pattern "A:B" (text outermost first) matches every instance of step B
 * whose parent is an instance of A, wherever A sits in the process. A pattern is immutable and
 * equal to any pattern with the same step names.
 */
public class StepPattern {
	private final StepPatternNode root_;

	/**
	 * The empty pattern, which matches nothing; its text is "".
	 */
	public StepPattern() {
		root_ = null;
	}

	/**
	 * @param stepNames the step names, outermost first and innermost last
	 */
	public StepPattern(List<String> stepNames) {
		StepPatternNode n = null;
		for (String name : stepNames)
			n = new StepPatternNode(name, n);
		root_ = n;
	}

	public boolean isEmpty() {
		return root_ == null;
	}

	/**
	 * The node of the innermost step, or null for the empty pattern.
	 */
	public StepPatternNode getRootNode() {
		return root_;
	}

	/**
	 * The step names, outermost first and innermost last.
	 */
	public List<String> getStepNames() {
		List<String> names = new ArrayList<String>();
		for (StepPatternNode n = root_; n != null; n = n.getNext())
			names.add(n.getStepName());
		Collections.reverse(names);
		return names;
	}

	/**
	 * Whether the step at the end of a path matches: the innermost pattern step must match the last
	 * step of the path, and each further pattern step the next ancestor. The path lists the step
	 * names from the outermost ancestor down to the step itself. The empty pattern matches nothing.
	 */
	public boolean matches(List<String> stepPath) {
		if (root_ == null)
			return false;
		int i = stepPath.size() - 1;
		for (StepPatternNode n = root_; n != null; n = n.getNext(), i--) {
			if (i < 0 || !n.matches(stepPath.get(i)))
				return false;
		}
		return true;
	}

	/**
	 * The text StepPatternSerialization.parse reads back: the step names outermost first, joined
	 * by ':'.
	 */
	@Override
	public String toString() {
		return StepPatternSerialization.serialize(this);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof StepPattern && getStepNames().equals(((StepPattern) o).getStepNames());
	}

	@Override
	public int hashCode() {
		return getStepNames().hashCode();
	}
}
