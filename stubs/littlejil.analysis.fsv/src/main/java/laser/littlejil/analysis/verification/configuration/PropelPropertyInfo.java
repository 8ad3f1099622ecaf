/*
 * Stub: stands in for the maker's finite-state verification library; one property chosen from a
 * property project (".prop" file, format: laser.propel.project.Project).
 */
package laser.littlejil.analysis.verification.configuration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import laser.propel.property.PropertyTemplate;

/**
 * The events are those of the chosen property's alphabet; the ones its body names are primary.
 * No property chosen, or none of that name, gives no events (and no automaton).
 */
public class PropelPropertyInfo extends AbstractPropertyInfo {
	private String propertyName_;
	private PropelProject project_;
	private long projectStamp_;

	public PropertyFormat getPropertyFormat() {
		return PropertyFormat.PROPEL;
	}

	@Override
	public String getPropertyName() {
		return propertyName_;
	}

	public void setPropertyName(String propertyName) {
		propertyName_ = propertyName;
		invalidate();
	}

	@Override
	public void setFileName(String fileName) {
		project_ = null;
		super.setFileName(fileName);
	}

	/**
	 * The project of the file, or null when it cannot be read. It is loaded again only when the
	 * file changes, so the tree's objects stay those of the project.
	 */
	public PropelProject getPropelProject() {
		try {
			return project(new File(getFileName()));
		} catch (IOException e) {
			return null;
		}
	}

	private PropelProject project(File file) throws IOException {
		if (project_ == null || projectStamp_ != file.lastModified()) {
			project_ = new PropelProject(file.getPath());
			projectStamp_ = file.lastModified();
		}
		return project_;
	}

	@Override
	protected Definition read(File file) throws IOException {
		PropelProject project = project(file);
		final PropertyTemplate p = propertyName_ == null ? null : project.getPropertyByName(propertyName_);
		if (p == null)
			return new Definition(new ArrayList<IPropertyEvent>(), null);
		return define(p.getAlphabet().getEvents(), names -> p.isAutomaton()
				? PropertyAutomaton.parse(p.getBody(), names).complement(PropertyAutomaton.Kind.FEASIBLE)
				: EventRegex.compile(PropertyPattern.parse(p.getBody(), names), names.getEvents(), PropertyAutomaton.Kind.FEASIBLE));
	}
}
