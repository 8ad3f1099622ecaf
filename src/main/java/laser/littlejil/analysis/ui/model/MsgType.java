/*
 * Severity of a validation message; ModelValidator stops at the first ERROR result.
 */
package laser.littlejil.analysis.ui.model;

public enum MsgType {
	INFO("Info"), WARNING("Warning"), ERROR("Error");

    private final String name_;

    private MsgType(String name) {
            this.name_ = name;
    }

    public String toString() {
            return name_;
    }
}
