/*
 * Stub: stands in for the maker's finite-state verification library; a channel is sent to or
 * received from.
 */
package laser.littlejil.analysis.verification.configuration.binding;

public enum ChannelEventKind {
	SEND, RECEIVE
}
