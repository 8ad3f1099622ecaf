/*
 * Stub: stands in for the maker's finite-state verification library; the kinds of event binding, in
 * the order of the binding pages (getIndex() is the position in values()).
 */
package laser.littlejil.analysis.verification.configuration.binding;

public enum EventBindingType {
	STEP_STATE, PARAMETER_DEF_USE, EXCEPTION_THROWING, CHANNEL_SEND_RECEIVE;

	public int getIndex() {
		return ordinal();
	}
}
