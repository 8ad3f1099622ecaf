// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Edge from a step to one of its substeps, its prerequisite, its postrequisite or (as a
 * HandlerConnector) a handler. The bindings say how parameters flow between the parent step (the
 * step owning the connector) and the target step.
 */
public class Connector {
	private final Step target_;
	private final List<ParameterBinding> bindings_ = new ArrayList<ParameterBinding>();
	private int minCardinality_ = 1;
	private int maxCardinality_ = 1;

	public Connector(Step target) {
		target_ = target;
	}

	/**
	 * The step at the end of this edge; null only for a handler that has no handler step.
	 */
	public Step getTarget() {
		return target_;
	}

	public List<ParameterBinding> getBindings() {
		return bindings_;
	}

	public void addBinding(ParameterBinding binding) {
		bindings_.add(binding);
	}

	/**
	 * The least number of times the target runs for one run of the parent (1 unless set).
	 */
	public int getMinCardinality() {
		return minCardinality_;
	}

	/**
	 * The most number of times the target runs for one run of the parent; -1 means unbounded.
	 */
	public int getMaxCardinality() {
		return maxCardinality_;
	}

	public void setCardinality(int min, int max) {
		minCardinality_ = min;
		maxCardinality_ = max;
	}
}
