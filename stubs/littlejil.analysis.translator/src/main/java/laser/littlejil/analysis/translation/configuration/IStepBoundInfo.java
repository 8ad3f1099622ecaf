// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// a bound (cardinality or recursion) for every step.
package laser.littlejil.analysis.translation.configuration;

import java.util.Set;

/**
 * A default bound plus bounds for specific steps, which override it.
 */
public interface IStepBoundInfo {

	int getDefaultBound();

	void setDefaultBound(int bound);

	/**
	 * Gives the step its own bound.
	 */
	void setBound(String step, int bound);

	/**
	 * Removes the step's own bound, so the default applies again.
	 */
	void resetBound(String step);

	/**
	 * The step's own bound if it has one, else the default bound.
	 */
	int getBound(String step);

	/**
	 * The steps that have their own bound, in the order they were given one.
	 */
	Set<String> getAllSpecificSteps();
}
