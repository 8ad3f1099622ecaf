/*
 * Stub: part of the stand-in for the maker's finite-state verification library; the event of a
 * property file.
 */
package laser.littlejil.analysis.verification.configuration;

final class PropertyEvent implements IPropertyEvent {
	private final String name_;
	private final boolean primary_;

	PropertyEvent(String name, boolean primary) {
		name_ = name;
		primary_ = primary;
	}

	public String getName() {
		return name_;
	}

	public boolean isPrimary() {
		return primary_;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IPropertyEvent && ((IPropertyEvent) o).getName().equals(name_);
	}

	@Override
	public int hashCode() {
		return name_.hashCode();
	}

	@Override
	public String toString() {
		return name_;
	}
}
