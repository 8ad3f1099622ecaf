// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the gates of a fault tree.
package laser.littlejil.analysis.fta.faulttree;

/**
 * AND: the event occurs when all its causes occur; OR: when any of them occurs.
 */
public enum GateType {
	AND, OR
}
