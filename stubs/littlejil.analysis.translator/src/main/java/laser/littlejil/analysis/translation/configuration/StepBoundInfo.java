// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// a bound (cardinality or recursion) for every step.
package laser.littlejil.analysis.translation.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The default bound starts at 1, the value the bound editor shows before any edit.
 */
public class StepBoundInfo implements IStepBoundInfo {
	public static final int INITIAL_DEFAULT_BOUND = 1;

	private int defaultBound_ = INITIAL_DEFAULT_BOUND;
	private final Map<String, Integer> bounds_ = new LinkedHashMap<String, Integer>();

	@Override
	public int getDefaultBound() {
		return defaultBound_;
	}

	@Override
	public void setDefaultBound(int bound) {
		defaultBound_ = bound;
	}

	@Override
	public void setBound(String step, int bound) {
		bounds_.put(step, bound);
	}

	@Override
	public void resetBound(String step) {
		bounds_.remove(step);
	}

	@Override
	public int getBound(String step) {
		Integer b = bounds_.get(step);
		return b == null ? defaultBound_ : b;
	}

	@Override
	public Set<String> getAllSpecificSteps() {
		return Collections.unmodifiableSet(bounds_.keySet());
	}

	/**
	 * Removes every step's own bound.
	 */
	public void resetAll() {
		bounds_.clear();
	}
}
