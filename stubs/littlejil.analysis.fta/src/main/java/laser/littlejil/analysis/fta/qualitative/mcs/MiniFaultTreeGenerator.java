// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the part of a fault tree that one minimal cut set causes.
package laser.littlejil.analysis.fta.qualitative.mcs;

import java.util.IdentityHashMap;
import java.util.Map;

import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.GateType;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;

/**
 * Keeps the events that occur when exactly the cut set's basic events occur, and under each gate
 * only the causes that occur: the paths by which the cut set leads to the top event.
 */
public class MiniFaultTreeGenerator {
	private final MinimalCutSet mcs_;
	private final IFaultTree tree_;
	private final Map<FaultTreeEvent, Boolean> occurs_ = new IdentityHashMap<FaultTreeEvent, Boolean>();
	private final Map<FaultTreeEvent, FaultTreeEvent> copies_ = new IdentityHashMap<FaultTreeEvent, FaultTreeEvent>();

	public MiniFaultTreeGenerator(MinimalCutSet mcs, IFaultTree tree) {
		mcs_ = mcs;
		tree_ = tree;
	}

	/**
	 * The mini tree; only the top event if the cut set does not cause it (a cut set of another
	 * tree).
	 */
	public IFaultTree generate() {
		FaultTreeEvent top = tree_.getTopEvent();
		return new FaultTree(occurs(top) ? copy(top) : top.copyEvent());
	}

	private boolean occurs(FaultTreeEvent e) {
		Boolean o = occurs_.get(e);
		if (o == null) {
			if (e.isBasic()) {
				o = mcs_.contains(e.getKey());
			} else {
				// an AND occurs unless a cause does not, an OR only if a cause does
				boolean and = e.getGate() == GateType.AND;
				o = and;
				for (FaultTreeEvent c : e.getChildren()) {
					if (occurs(c) != and) {
						o = !and;
						break;
					}
				}
			}
			occurs_.put(e, o);
		}
		return o;
	}

	private FaultTreeEvent copy(FaultTreeEvent e) {
		FaultTreeEvent c = copies_.get(e);
		if (c == null) {
			c = e.copyEvent();
			copies_.put(e, c);
			for (FaultTreeEvent child : e.getChildren()) {
				if (occurs(child))
					c.addChild(copy(child));
			}
		}
		return c;
	}
}
