/*
 * Stub: stands in for the maker's finite-state verification library; an event of a property.
 */
package laser.littlejil.analysis.verification.configuration;

/** Events are equal when their names are. */
public interface IPropertyEvent {
	String getName();

	/** True for an event the property is written about, false for one only its alphabet holds. */
	boolean isPrimary();
}
