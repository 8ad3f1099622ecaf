// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// turns a fault tree with shared subtrees into a plain tree.
package laser.littlejil.analysis.fta.derivation;

import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;

/**
 * Copies every shared subtree out, so that each event of the result has one parent. Basic events
 * keep their kind and parameters, so the copies still count as one event for the cut sets.
 */
public class FaultTreeExpansion {
	public IFaultTree expand(IFaultTree tree) {
		return new FaultTree(copy(tree.getTopEvent()));
	}

	private static FaultTreeEvent copy(FaultTreeEvent e) {
		FaultTreeEvent c = e.copyEvent();
		for (FaultTreeEvent child : e.getChildren())
			c.addChild(copy(child));
		return c;
	}
}
