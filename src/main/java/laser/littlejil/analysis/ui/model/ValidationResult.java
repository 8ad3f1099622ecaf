/*
 * Pairs a message with its type as the outcome of a check; the shared OK instance has a null
 * message and the INFO type.
 */
package laser.littlejil.analysis.ui.model;

public class ValidationResult {
	private String message_;
	private MsgType type_;
	public static final ValidationResult OK = new ValidationResult(null, MsgType.INFO);
	
	public ValidationResult(String message, MsgType type) {
		this.message_ = message;
		this.type_ = type;
	}
	
	public String getMessage() {
		return message_;
	}
	public void setMessage(String message) {
		this.message_ = message;
	}
	public MsgType getType() {
		return type_;
	}
	public void setType(MsgType type) {
		this.type_ = type;
	}
	
}
