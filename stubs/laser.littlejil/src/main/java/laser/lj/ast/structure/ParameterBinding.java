// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

/**
 * Binds a parameter of a connector's target step (the child) to a parameter of the step owning
 * the connector (the parent). IN copies the parent's value into the child when the child starts;
 * OUT copies the child's value into the parent's parameter when the child completes; IN_OUT does
 * both. Siblings exchange data only through the parent: a child's OUT binding writes a parent
 * parameter that a later sibling's IN binding reads.
 */
public class ParameterBinding {
	public enum Direction {
		IN, OUT, IN_OUT
	}

	private final String childParameter_;
	private final String parentParameter_;
	private final Direction direction_;

	public ParameterBinding(String childParameter, String parentParameter, Direction direction) {
		childParameter_ = childParameter;
		parentParameter_ = parentParameter;
		direction_ = direction;
	}

	public String getChildParameter() {
		return childParameter_;
	}

	public String getParentParameter() {
		return parentParameter_;
	}

	/**
	 * True for IN and IN_OUT: the child reads the parent's parameter.
	 */
	public boolean isIn() {
		return direction_ != Direction.OUT;
	}

	/**
	 * True for OUT and IN_OUT: the child's value flows into the parent's parameter.
	 */
	public boolean isOut() {
		return direction_ != Direction.IN;
	}
}
