// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// the states of a step that a step-state event binding can name.
package laser.littlejil.analysis.translation.adapter;

/**
 * The life-cycle states a step instance enters: it is posted (made available), then either
 * retracted or started; a started step ends completed or terminated (by an exception).
 * toString() is the constant's name and getIndex() its position in values().
 */
public enum StepStateKind {
	POSTED, RETRACTED, STARTED, COMPLETED, TERMINATED;

	public int getIndex() {
		return ordinal();
	}
}
