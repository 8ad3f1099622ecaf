// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// a derived fault tree.
package laser.littlejil.analysis.fta.faulttree;

import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;

/**
 * A fault tree: a top event and its causes. An event may be the cause of several events (a
 * shared subtree), so the structure is a directed acyclic graph rooted at the top event.
 */
public interface IFaultTree {
	FaultTreeEvent getTopEvent();

	/**
	 * A deep copy; events shared in this tree are shared in the copy too.
	 */
	IFaultTree Clone();

	/**
	 * Visits each distinct event once, children before parents.
	 */
	void accept(IFaultTreeVisitor visitor);

	/**
	 * Describes the events of this tree with the given templates.
	 */
	AbstractEventDescGenerator getEventDescGenerator(EventDescriptionTemplates templates);
}
