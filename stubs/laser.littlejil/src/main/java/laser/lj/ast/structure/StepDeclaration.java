// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * A declared step: its name, kind, interface declarations, optional prerequisite and
 * postrequisite, substeps in order and exception handlers in order. A leaf has no substeps and no
 * handlers.
 */
public class StepDeclaration extends Step {
	/**
	 * LEAF: work done by an agent; SEQUENTIAL: substeps one after another; PARALLEL: substeps at
	 * the same time; CHOICE: exactly one substep; TRY: substeps in order until one completes.
	 */
	public enum StepKind {
		LEAF, SEQUENTIAL, PARALLEL, CHOICE, TRY
	}

	private final String stepName_;
	private final StepKind stepKind_;
	private final List<InterfaceDeclaration> declarations_ = new ArrayList<InterfaceDeclaration>();
	private final List<Connector> substeps_ = new ArrayList<Connector>();
	private final List<HandlerConnector> handlers_ = new ArrayList<HandlerConnector>();
	private Connector prerequisite_;
	private Connector postrequisite_;

	public StepDeclaration(String stepName, StepKind stepKind) {
		stepName_ = stepName;
		stepKind_ = stepKind;
	}

	public String getStepName() {
		return stepName_;
	}

	public StepKind getStepKind() {
		return stepKind_;
	}

	public List<InterfaceDeclaration> getDeclarations() {
		return declarations_;
	}

	/**
	 * The declaration with this name, or null. For exceptions the name is the short name.
	 */
	public InterfaceDeclaration getDeclaration(String name) {
		for (InterfaceDeclaration d : declarations_) {
			if (d.getName().equals(name))
				return d;
		}
		return null;
	}

	public void addDeclaration(InterfaceDeclaration declaration) {
		declarations_.add(declaration);
	}

	public List<Connector> getSubsteps() {
		return substeps_;
	}

	public void addSubstep(Connector substep) {
		substeps_.add(substep);
	}

	public List<HandlerConnector> getHandlers() {
		return handlers_;
	}

	public void addHandler(HandlerConnector handler) {
		handlers_.add(handler);
	}

	/**
	 * Null when the step has no prerequisite.
	 */
	public Connector getPrerequisite() {
		return prerequisite_;
	}

	public void setPrerequisite(Connector prerequisite) {
		prerequisite_ = prerequisite;
	}

	/**
	 * Null when the step has no postrequisite.
	 */
	public Connector getPostrequisite() {
		return postrequisite_;
	}

	public void setPostrequisite(Connector postrequisite) {
		postrequisite_ = postrequisite;
	}

	public String toString() {
		return stepName_;
	}
}
