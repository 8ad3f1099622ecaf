// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

/**
 * Use of a step declared elsewhere, named by its step name. The target module name is null when
 * the step is declared in the same module as the reference.
 */
public class StepReference extends Step {
	private final String targetStepName_;
	private final String targetModuleName_;

	public StepReference(String targetStepName, String targetModuleName) {
		targetStepName_ = targetStepName;
		targetModuleName_ = targetModuleName;
	}

	public String getTargetStepName() {
		return targetStepName_;
	}

	public String getTargetModuleName() {
		return targetModuleName_;
	}

	public String toString() {
		return "ref " + (targetModuleName_ == null ? "" : targetModuleName_ + ".") + targetStepName_;
	}
}
