// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the visitor a fault tree accepts.
package laser.littlejil.analysis.fta.faulttree;

/**
 * Visited once for each distinct event of a tree, children before parents, so a visitor that
 * edits an event may rely on its causes having been visited already.
 */
public interface IFaultTreeVisitor {
	void visit(FaultTreeEvent event);
}
