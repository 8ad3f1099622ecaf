/*
 * Stub: stands in for the maker's finite-state verification library; a property project loaded
 * from its ".prop" file (format: laser.propel.project.Project).
 */
package laser.littlejil.analysis.verification.configuration;

import java.io.File;
import java.io.IOException;

import laser.propel.project.Project;
import laser.propel.project.TreeEntity;
import laser.propel.property.PropertyTemplate;
import laser.propel.property.alphabet.Alphabet;

public class PropelProject {
	private final Project project_;

	public PropelProject(String fileName) throws IOException {
		project_ = Project.load(new File(fileName));
	}

	public Project getProject() {
		return project_;
	}

	/** The property of that name, or null. */
	public PropertyTemplate getPropertyByName(String name) {
		for (TreeEntity child : project_.getChildren())
			for (PropertyTemplate p : ((Alphabet) child).getAssociatedProperties())
				if (p.getText().equals(name))
					return p;
		return null;
	}
}
