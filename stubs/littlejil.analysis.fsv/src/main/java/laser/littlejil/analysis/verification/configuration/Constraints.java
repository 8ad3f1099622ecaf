/*
 * Stub: stands in for the maker's finite-state verification library; the constraint files of a
 * verification setting. Equality and hash code are those of the object (not of its contents): it
 * is a listener key while it changes.
 */
package laser.littlejil.analysis.verification.configuration;

import java.io.File;
import java.util.ArrayList;

public class Constraints extends ArrayList<IPropertyInfo> {
	private static final long serialVersionUID = 1L;

	/** Adds a constraint unless one of the same file is already there. */
	@Override
	public boolean add(IPropertyInfo constraint) {
		if (getConstraint(constraint.getFileName()) != null)
			return false;
		return super.add(constraint);
	}

	/** The constraint of that file, or null. */
	public IPropertyInfo getConstraint(String fileName) {
		if (fileName == null)
			return null;
		String path = new File(fileName).getAbsolutePath();
		for (IPropertyInfo c : this)
			if (c.getFileName() != null && new File(c.getFileName()).getAbsolutePath().equals(path))
				return c;
		return null;
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(this);
	}
}
