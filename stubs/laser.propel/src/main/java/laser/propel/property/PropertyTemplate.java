/*
 * Stub: stands in for the maker's property project library (laser.propel); one property of a
 * property project, written over an alphabet. Its body is the text of a property pattern or of an
 * automaton (see Project for the file format).
 */
package laser.propel.property;

import laser.propel.project.TreeEntity;
import laser.propel.property.alphabet.Alphabet;

public class PropertyTemplate implements TreeEntity {
	private final String name_;
	private final Alphabet alphabet_;
	private final String body_;
	private final boolean automaton_;

	public PropertyTemplate(String name, Alphabet alphabet, String body, boolean automaton) {
		name_ = name;
		alphabet_ = alphabet;
		body_ = body;
		automaton_ = automaton;
	}

	public String getText() {
		return name_;
	}

	public Alphabet getAlphabet() {
		return alphabet_;
	}

	/** The body text: a property pattern, or an automaton when isAutomaton(). */
	public String getBody() {
		return body_;
	}

	public boolean isAutomaton() {
		return automaton_;
	}
}
