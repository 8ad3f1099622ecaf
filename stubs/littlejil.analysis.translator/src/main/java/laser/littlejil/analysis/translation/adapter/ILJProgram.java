// Stub: stands in for the maker's translator library (laser.littlejil.analysis.translation.adapter);
// a small replacement written from what the analysis plug-in uses.
package laser.littlejil.analysis.translation.adapter;

import laser.lj.ast.structure.Connector;
import laser.lj.ast.structure.Step;
import laser.lj.ast.structure.StepDeclaration;

/**
 * A loaded Little-JIL process: the root step and every step reachable from it, with step
 * references resolved across the process's modules.
 * <p>
 * The children of a step, through its connectors (Connector.getTarget()), are its prerequisite,
 * its substeps in order, its postrequisite and its handlers in order (a handler may have no step).
 * A target is a StepDeclaration or a StepReference; resolve gives the declaration either way.
 * Parameter flow is on the connectors: each ParameterBinding of a connector links a parameter of
 * the target (child) with a parameter of the step owning the connector, IN meaning
 * parent to child when the child starts and OUT child to parent when it completes. Step names are
 * unique among the reachable steps.
 */
public interface ILJProgram {
	/**
	 * The step the process was loaded for.
	 */
	StepDeclaration getRootStep();

	/**
	 * The declaration a step stands for: the step itself, or the target of a reference. Null for
	 * null or for a reference that is not reachable from the root.
	 */
	StepDeclaration resolve(Step step);

	/**
	 * resolve(connector.getTarget()); null for a handler without a step.
	 */
	StepDeclaration getTargetStep(Connector connector);
}
