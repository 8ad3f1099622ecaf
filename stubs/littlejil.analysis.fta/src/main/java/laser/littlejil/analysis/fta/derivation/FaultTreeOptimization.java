// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// simplifies a fault tree in place.
package laser.littlejil.analysis.fta.derivation;

import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.IFaultTreeVisitor;

/**
 * A visitor that simplifies the tree it visits, keeping its meaning: a cause with a one-child
 * gate is replaced by that child; a cause with the same gate as its parent is replaced by its own
 * causes; a cause that appears twice is kept once; an event left with a single cause that has a
 * gate takes over that cause's gate and causes (so the top event keeps its text).
 */
public class FaultTreeOptimization implements IFaultTreeVisitor {
	public void visit(FaultTreeEvent event) {
		if (event.isBasic())
			return;
		List<FaultTreeEvent> children = new ArrayList<FaultTreeEvent>();
		for (FaultTreeEvent c : event.getChildren()) {
			while (!c.isBasic() && c.getChildren().size() == 1)
				c = c.getChildren().get(0);
			if (!c.isBasic() && c.getGate() == event.getGate()) {
				for (FaultTreeEvent gc : c.getChildren())
					add(children, gc);
			} else {
				add(children, c);
			}
		}
		if (children.size() == 1 && !children.get(0).isBasic()) {
			FaultTreeEvent only = children.get(0);
			event.setGate(only.getGate());
			children = new ArrayList<FaultTreeEvent>(only.getChildren());
		}
		event.setChildren(children);
	}

	private static void add(List<FaultTreeEvent> children, FaultTreeEvent c) {
		for (FaultTreeEvent e : children) {
			if (e == c || (e.isBasic() && c.isBasic() && e.getKey().equals(c.getKey())))
				return;
		}
		children.add(c);
	}
}
