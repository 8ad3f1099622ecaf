/*
 * Stub: stands in for the maker's property project library (laser.propel); a property project
 * read from its ".prop" file.
 *
 * A ".prop" file is XML of this form (the stub's own format):
 *
 *   <project name="Review properties">
 *     <alphabet name="Reviewing">
 *       <event name="submit"/>
 *       <event name="approve"/>
 *       <property name="ApproveAfterSubmit">
 *         <pattern>precedence submit, approve</pattern>
 *       </property>
 *       <property name="NoApproveTwice">
 *         <automaton>
 *           initial: s0
 *           violation: s2
 *           s0 approve -> s1
 *           s1 approve -> s2
 *         </automaton>
 *       </property>
 *     </alphabet>
 *   </project>
 *
 * An alphabet lists the events its properties may speak of; each property is written over one
 * alphabet and has a body, either a property pattern or an automaton. The body's text is read by
 * the verification library (PropertyPattern, PropertyAutomaton.parse). Property names are unique
 * in a project.
 */
package laser.propel.project;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import laser.propel.property.PropertyTemplate;
import laser.propel.property.alphabet.Alphabet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Project implements TreeEntity {
	private final String name_;
	private final Set<TreeEntity> children_ = new LinkedHashSet<TreeEntity>();

	public Project(String name) {
		name_ = name;
	}

	/** Reads a ".prop" file; throws IOException when it cannot be read or is malformed. */
	public static Project load(File file) throws IOException {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(file + ": " + e.getMessage(), e);
		}
		if (!root.getTagName().equals("project"))
			throw new IOException(file + ": the root element must be <project>");
		Project project = new Project(nameOf(root, file));
		Set<String> propertyNames = new LinkedHashSet<String>();
		for (Element a : children(root, "alphabet")) {
			Alphabet alphabet = new Alphabet(nameOf(a, file), project);
			for (Element e : children(a, "event")) {
				String event = nameOf(e, file);
				if (alphabet.getEvents().contains(event))
					throw new IOException(file + ": event \"" + event + "\" is listed twice in alphabet \"" + alphabet.getText() + "\"");
				alphabet.getEvents().add(event);
			}
			for (Element p : children(a, "property")) {
				String name = nameOf(p, file);
				if (!propertyNames.add(name))
					throw new IOException(file + ": duplicate property name \"" + name + "\"");
				Element body = null;
				for (Node n = p.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						body = (Element) n;
				if (body == null || !(body.getTagName().equals("pattern") || body.getTagName().equals("automaton")))
					throw new IOException(file + ": property \"" + name + "\" needs a <pattern> or <automaton> body");
				alphabet.getAssociatedProperties().add(new PropertyTemplate(name, alphabet,
						body.getTextContent(), body.getTagName().equals("automaton")));
			}
			project.children_.add(alphabet);
		}
		return project;
	}

	private static String nameOf(Element e, File file) throws IOException {
		String name = e.getAttribute("name").trim();
		if (name.isEmpty())
			throw new IOException(file + ": <" + e.getTagName() + "> needs a name");
		return name;
	}

	private static List<Element> children(Element parent, String tag) {
		List<Element> ret = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && ((Element) n).getTagName().equals(tag))
				ret.add((Element) n);
		return ret;
	}

	/** The alphabets of the project, in file order. */
	public Set<TreeEntity> getChildren() {
		return children_;
	}

	/** A project is the root of its tree. */
	public TreeEntity getParent() {
		return null;
	}

	public String getText() {
		return name_;
	}
}
