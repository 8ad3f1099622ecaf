/*
 * Holds the editable parts of one verification setting and keeps them in step with a settings file
 * named after the setting. The parts are the property, the constraints, the cardinality and
 * recursion bounds, the event definitions and the verifier setting. save writes every part as a
 * named section of a DialogSettings tree and stores it in the analysis project, and load reads the
 * same section names back from the recorded source file, so the two must keep matching section
 * names. createVerificationSetting gathers the current parts, the project's process info and the
 * output directory into one VerificationSetting. The project is reached through the parent holder,
 * so load, save and createVerificationSetting need a parent to be set.
 */
package laser.littlejil.analysis.ui.model;

import java.io.IOException;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.xml.StepBoundInfoXML;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;
import laser.littlejil.analysis.verification.configuration.Constraints;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.VerificationSetting;
import laser.littlejil.analysis.verification.configuration.VerifierSetting;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.xml.EventDefinitionsXML;
import laser.littlejil.analysis.verification.configuration.xml.PropertyInfoXML;
import laser.littlejil.analysis.verification.configuration.xml.VerifierSettingXML;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class LJVerificationSettingHolder extends LJAnalysisSettingHolder
		implements XMLTags {
	/**
	 * Extension of the settings files; the settings list also uses it to find these files among a
	 * project's members.
	 */
	public final static String CONFIG_FILE_EXT = "veri";

	/**
	 * Set only through setPropertyInfoHolder, so the holder in use points back to this setting as
	 * its parent.
	 */
	private PropertyInfoHolder propertyInfoHolder_;
	private Constraints constraints_;

	private StepBoundInfo cardinalityBoundInfo_;
	private StepBoundInfo recursionBoundInfo_;

	private VerifierSetting verifierSetting_;
	private EventDefinitions eventDefinitions_;

	/**
	 * Each part starts as a fresh object, so the getters return usable objects before any load.
	 */
	public LJVerificationSettingHolder() {
		setPropertyInfoHolder(new PropertyInfoHolder());
		this.constraints_ = new Constraints();

		this.cardinalityBoundInfo_ = new StepBoundInfo();
		this.recursionBoundInfo_ = new StepBoundInfo();
		this.verifierSetting_ = new VerifierSetting();
		this.eventDefinitions_ = new EventDefinitions();
	}

	public PropertyInfoHolder getPropertyInfoHolder() {
		return propertyInfoHolder_;
	}

	/**
	 * The argument must not be null, since setParent is called on it at once.
	 */
	public void setPropertyInfoHolder(PropertyInfoHolder propertyInfoHolder) {
		this.propertyInfoHolder_ = propertyInfoHolder;
		this.propertyInfoHolder_.setParent(this);
	}

	public Constraints getConstraints() {
		return constraints_;
	}

	public void setConstraints(Constraints constraints) {
		this.constraints_ = constraints;
	}

	/**
	 * Reads the file named by getSourceFileName from the project into the current parts, looking
	 * each section up by its name.
	 */
	@Override
	public void load() {
		final String fileName = getSourceFileName();
		if (fileName == null) // a new setting that was never saved has no file
			return;
		final IProject project = getParent().getAnalysisProject().getProject();
		final IFile file = project.getFile(fileName);
		// Nothing is loaded when the configuration file is missing
		if (file.exists()) {
			final DialogSettings session = new DialogSettings(null);
			try {
				// An IOException here is rethrown as ConfigurationFileException before the name or
				// any part has changed.
				session.load(file.getLocation().toString());
				// The name, property and constraints are those of the file, also when edits that
				// were not saved are discarded (setSourceFileName resets the name from the file's).
				setSourceFileName(fileName);

				// The two bound sections go to their loaders without a presence check, unlike the
				// sections read after them.
				DialogSettings section = session.getSection("cardinality_bound");
				StepBoundInfoXML.load(getCardinalityBoundInfo(), section);
				section = session.getSection("recursion_bound");
				StepBoundInfoXML.load(getRecursionBoundInfo(), section);
				// An absent event definitions section leaves the current ones unchanged; an absent
				// property section means no property.
				section = session.getSection("event_definitions");
				if (section != null) {
					EventDefinitionsXML.load(getEventDefinitions(), section);
				}
				section = session.getSection("property");
				getPropertyInfoHolder().setPropertyInfo(section == null ? null : PropertyInfoXML.load(section));

				section = session.getSection("contraints");
				// Clearing first makes the file's constraints replace the current ones; with no
				// section the list is left empty.
				getConstraints().clear();
				if (section != null) {
					for (final DialogSettings childSection : section.getSections()) {
						final IPropertyInfo constraint = PropertyInfoXML
								.load(childSection);
						// Each child section becomes one constraint.
						getConstraints().add(constraint);
					}
				}

				section = session.getSection("verifier_setting");
				if (section != null) {
					VerifierSettingXML.load(getVerifierSetting(), section);
				}
				// Reached only when every section was read without an IOException.
				setLoaded(true);
			} catch (IOException e) {
				throw new ConfigurationFileException(e);
			}
		}
	}

	/**
	 * Rebuilds the whole file from the current parts; delete() runs before any section is built or
	 * written.
	 */
	@Override
	public void save() {
		delete();

		final DialogSettings session = new DialogSettings(null);

		// Section names must match those read in load, including the "contraints" spelling.
		DialogSettings section = new DialogSettings("cardinality_bound");
		StepBoundInfoXML.save(getCardinalityBoundInfo(), section);
		session.addSection(section);

		section = new DialogSettings("recursion_bound");
		StepBoundInfoXML.save(getRecursionBoundInfo(), section);
		session.addSection(section);

		section = new DialogSettings("event_definitions");
		EventDefinitionsXML.save(getEventDefinitions(), section);
		session.addSection(section);

		// The property section is written only when a property is set. On load, its absence means
		// no property.
		if (getPropertyInfoHolder().getPropertyInfo() != null) {
			section = new DialogSettings("property");
			PropertyInfoXML.save(getPropertyInfoHolder().getPropertyInfo(), section);
			session.addSection(section);
		}

		section = new DialogSettings("contraints");
		for (IPropertyInfo constraint : getConstraints()) {
			// Each child is named by its constraint's hash code; load ignores child names and
			// reads every child section in turn.
			final DialogSettings childSection = new DialogSettings(Integer
					.toString(constraint.hashCode()));
			PropertyInfoXML.save(constraint, childSection);
			section.addSection(childSection);
		}
		session.addSection(section);

		section = new DialogSettings("verifier_setting");
		VerifierSettingXML.save(getVerifierSetting(), section);
		session.addSection(section);

		final IProject project = getParent().getAnalysisProject().getProject();
		try {
			// The file name follows the current name, so a setting named "Run1" is written to
			// "Run1.veri", which then becomes the source file name that a later load reads.
			final IFile file = project.getFile(getConfigFileName());
			session.save(file.getLocation().toString());

			setSourceFileName(getConfigFileName());
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
		try {
			// Refreshes the project's direct members so the workspace sees the new file; a failure
			// here is only printed and the save still stands.
			project.refreshLocal(IProject.DEPTH_ONE, null);
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built from getName(), for example "Run1" gives "Run1.veri".
	 */
	public String getConfigFileName() {
		return getName() + "." + CONFIG_FILE_EXT;
	}

	public StepBoundInfo getCardinalityBoundInfo() {
		return cardinalityBoundInfo_;
	}

	public void setCardinalityBoundInfo(StepBoundInfo cardinalityBoundInfo) {
		this.cardinalityBoundInfo_ = cardinalityBoundInfo;
	}

	public StepBoundInfo getRecursionBoundInfo() {
		return recursionBoundInfo_;
	}

	public void setRecursionBoundInfo(StepBoundInfo recursionBoundInfo) {
		this.recursionBoundInfo_ = recursionBoundInfo;
	}

	public VerifierSetting getVerifierSetting() {
		return verifierSetting_;
	}

	public void setVerifierSetting(VerifierSetting verifierSetting) {
		this.verifierSetting_ = verifierSetting;
	}

	public EventDefinitions getEventDefinitions() {
		return eventDefinitions_;
	}

	public void setEventDefinitions(EventDefinitions eventDefinitions) {
		this.eventDefinitions_ = eventDefinitions;
	}

	/**
	 * Builds the object handed to verification; a process info of type
	 * LJProcessProjectInfoUnresolved is resolved first, any other is passed as is.
	 */
	public VerificationSetting createVerificationSetting() {
		final VerificationSetting verificationSetting = new VerificationSetting();
		{
			IProcessInfo procInfo = this.getParent()
					.getAnalysisProject().getProcessInfoHolder()
					.getProcessInfo();
			if (procInfo instanceof LJProcessProjectInfoUnresolved) {
				verificationSetting
						.setProcessInfo(((LJProcessProjectInfoUnresolved) procInfo)
								.resolve());
			} else {
				verificationSetting.setProcessInfo(procInfo);
			}

			verificationSetting.setPropertyInfo(getPropertyInfoHolder()
					.getPropertyInfo());
			verificationSetting.setConstraints(getConstraints());
			verificationSetting.setEventDefinitions(getEventDefinitions());

			verificationSetting.setCardinalityBoundInfo(getCardinalityBoundInfo()
					);
			verificationSetting.setRecursionBoundInfo(getRecursionBoundInfo());

			verificationSetting.setVerifierSetting(getVerifierSetting());
			verificationSetting.setOutputDir(getOutputDirFullName());
		}

		return verificationSetting;
	}
}
