/*
 * Stub: stands in for the maker's finite-state verification library; a property (or constraint)
 * given by a property file.
 */
package laser.littlejil.analysis.verification.configuration;

import java.util.Collection;

public interface IPropertyInfo {
	String getFileName();

	void setFileName(String fileName);

	/**
	 * The events of the property: its whole alphabet, each flagged primary or not. Reads the file;
	 * throws ConfigurationFileException when it cannot be read.
	 */
	Collection<IPropertyEvent> getAllEvents();

	PropertyFormat getPropertyFormat();

	/** The chosen property of a project file, otherwise the file's base name. */
	String getPropertyName();

	/** The VIOLATION automaton of the property; throws ConfigurationFileException like getAllEvents. */
	PropertyAutomaton getAutomaton();

	/** The FEASIBLE automaton of the file used as a constraint. */
	PropertyAutomaton getConstraintAutomaton();
}
