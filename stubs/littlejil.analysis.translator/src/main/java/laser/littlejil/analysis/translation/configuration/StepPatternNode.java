// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// one step of a step pattern.
package laser.littlejil.analysis.translation.configuration;

/**
 * A step name in a step pattern, linked to the node of its parent step (getNext()), or to null
 * for the outermost step of the pattern.
 */
public class StepPatternNode {
	/** The step name that matches any step. */
	public static final String ANYSTEP = "*";

	private final String stepName_;
	private final StepPatternNode next_;

	public StepPatternNode(String stepName, StepPatternNode next) {
		stepName_ = stepName;
		next_ = next;
	}

	public String getStepName() {
		return stepName_;
	}

	/**
	 * The node of the parent step, or null at the outermost step.
	 */
	public StepPatternNode getNext() {
		return next_;
	}

	/**
	 * True when this node is ANYSTEP or names the given step.
	 */
	public boolean matches(String stepName) {
		return ANYSTEP.equals(stepName_) || stepName_.equals(stepName);
	}
}
