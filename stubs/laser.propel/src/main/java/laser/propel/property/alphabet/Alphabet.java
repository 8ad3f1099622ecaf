/*
 * Stub: stands in for the maker's property project library (laser.propel); an alphabet of a
 * property project: the events it holds and the properties written over it.
 */
package laser.propel.property.alphabet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import laser.propel.project.Project;
import laser.propel.project.TreeEntity;
import laser.propel.property.PropertyTemplate;

public class Alphabet implements TreeEntity {
	private final String name_;
	private final Project project_;
	private final List<String> events_ = new ArrayList<String>();
	private final List<PropertyTemplate> properties_ = new ArrayList<PropertyTemplate>();

	public Alphabet(String name, Project project) {
		name_ = name;
		project_ = project;
	}

	/** Event names, in file order. */
	public List<String> getEvents() {
		return events_;
	}

	public Collection<PropertyTemplate> getAssociatedProperties() {
		return properties_;
	}

	public Project getProject() {
		return project_;
	}

	public String getText() {
		return name_;
	}
}
