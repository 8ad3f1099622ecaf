/*
 * Stub: stands in for the maker's finite-state verification library; an event that occurs when a
 * step matching the pattern sends to or receives from a channel.
 */
package laser.littlejil.analysis.verification.configuration.binding;

import laser.littlejil.analysis.translation.configuration.StepPattern;

public class ChannelEventBinding extends AbstractEventBinding {
	private String channelName_;
	private ChannelEventKind kind_;

	public ChannelEventBinding(StepPattern stepPattern, String channelName, ChannelEventKind kind) {
		super(stepPattern);
		channelName_ = channelName;
		kind_ = kind;
	}

	public EventBindingType getType() {
		return EventBindingType.CHANNEL_SEND_RECEIVE;
	}

	public String getChannelName() {
		return channelName_;
	}

	public void setChannelName(String channelName) {
		channelName_ = channelName;
	}

	public ChannelEventKind getKind() {
		return kind_;
	}

	public void setKind(ChannelEventKind kind) {
		kind_ = kind;
	}

	public String getDescription() {
		return kind_ + " on channel \"" + channelName_ + "\" in " + steps();
	}
}
