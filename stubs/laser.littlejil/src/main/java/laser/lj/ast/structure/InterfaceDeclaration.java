// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast.structure); a
// small replacement written from what the analysis plug-in uses.
package laser.lj.ast.structure;

/**
 * A parameter, an exception the step may throw, or a channel the step uses. Exceptions are
 * identified by their template's object type (a full class name); their name is the short name.
 */
public class InterfaceDeclaration {
	public enum DeclarationKind {
		IN_PARAMETER, OUT_PARAMETER, IN_OUT_PARAMETER, LOCAL_PARAMETER, EXCEPTION, CHANNEL
	}

	/**
	 * How a step uses a channel it declares.
	 */
	public enum ChannelAccess {
		SEND, RECEIVE
	}

	private final String name_;
	private final DeclarationKind kind_;
	private final Template template_;
	private final ChannelAccess channelAccess_;

	/**
	 * @param channelAccess the use of a CHANNEL; null for other kinds
	 */
	public InterfaceDeclaration(String name, DeclarationKind kind, String objectType,
			ChannelAccess channelAccess) {
		name_ = name;
		kind_ = kind;
		template_ = new Template(objectType);
		channelAccess_ = channelAccess;
	}

	public String getName() {
		return name_;
	}

	public DeclarationKind getDeclarationKind() {
		return kind_;
	}

	public Template getTemplate() {
		return template_;
	}

	public ChannelAccess getChannelAccess() {
		return channelAccess_;
	}

	/**
	 * True for parameters the step reads: in, in-out and local parameters.
	 */
	public boolean isInput() {
		return kind_ == DeclarationKind.IN_PARAMETER || kind_ == DeclarationKind.IN_OUT_PARAMETER
				|| kind_ == DeclarationKind.LOCAL_PARAMETER;
	}

	/**
	 * True for parameters the step writes: out, in-out and local parameters.
	 */
	public boolean isOutput() {
		return kind_ == DeclarationKind.OUT_PARAMETER || kind_ == DeclarationKind.IN_OUT_PARAMETER
				|| kind_ == DeclarationKind.LOCAL_PARAMETER;
	}
}
