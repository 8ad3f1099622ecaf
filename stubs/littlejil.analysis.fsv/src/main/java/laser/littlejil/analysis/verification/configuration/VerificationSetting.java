/*
 * Stub: stands in for the maker's finite-state verification library; everything one verification
 * run needs. The editor saves it to "<output dir>/.veri" (saveToFile) and the launched JVMs read
 * it back (loadFromFile).
 */
package laser.littlejil.analysis.verification.configuration;

import java.io.IOException;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.xml.ProcessInfoXML;
import laser.littlejil.analysis.translation.configuration.xml.StepBoundInfoXML;
import laser.littlejil.analysis.translation.utils.DialogSettings;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.xml.EventDefinitionsXML;
import laser.littlejil.analysis.verification.configuration.xml.PropertyInfoXML;
import laser.littlejil.analysis.verification.configuration.xml.VerifierSettingXML;

/**
 * The file is a DialogSettings file: key output_dir and sections process, property (absent when
 * none), constraints (one child section per constraint), event_definitions, cardinality_bound,
 * recursion_bound and verifier_setting.
 */
public class VerificationSetting {
	private IProcessInfo processInfo_;
	private IPropertyInfo propertyInfo_;
	private Constraints constraints_ = new Constraints();
	private EventDefinitions eventDefinitions_ = new EventDefinitions();
	private StepBoundInfo cardinalityBoundInfo_ = new StepBoundInfo();
	private StepBoundInfo recursionBoundInfo_ = new StepBoundInfo();
	private VerifierSetting verifierSetting_ = new VerifierSetting();
	private String outputDir_;

	/** Writes the whole setting; throws ConfigurationFileException when it cannot. */
	public void saveToFile(String fileName) {
		DialogSettings root = new DialogSettings(null);
		root.put("output_dir", outputDir_);
		if (processInfo_ != null)
			ProcessInfoXML.save(processInfo_, root.addNewSection("process"));
		if (propertyInfo_ != null)
			PropertyInfoXML.save(propertyInfo_, root.addNewSection("property"));
		DialogSettings constraints = root.addNewSection("constraints");
		int i = 0;
		for (IPropertyInfo c : constraints_)
			PropertyInfoXML.save(c, constraints.addNewSection("constraint_" + i++));
		EventDefinitionsXML.save(eventDefinitions_, root.addNewSection("event_definitions"));
		StepBoundInfoXML.save(cardinalityBoundInfo_, root.addNewSection("cardinality_bound"));
		StepBoundInfoXML.save(recursionBoundInfo_, root.addNewSection("recursion_bound"));
		VerifierSettingXML.save(verifierSetting_, root.addNewSection("verifier_setting"));
		try {
			root.save(fileName);
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
	}

	/** Reads a file written by saveToFile; throws ConfigurationFileException when it cannot. */
	public static VerificationSetting loadFromFile(String fileName) {
		DialogSettings root = new DialogSettings(null);
		try {
			root.load(fileName);
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
		VerificationSetting s = new VerificationSetting();
		s.outputDir_ = root.get("output_dir");
		if (root.getSection("process") != null)
			s.processInfo_ = ProcessInfoXML.load(root.getSection("process"));
		if (root.getSection("property") != null)
			s.propertyInfo_ = PropertyInfoXML.load(root.getSection("property"));
		if (root.getSection("constraints") != null)
			for (DialogSettings c : root.getSection("constraints").getSections())
				s.constraints_.add(PropertyInfoXML.load(c));
		if (root.getSection("event_definitions") != null)
			EventDefinitionsXML.load(s.eventDefinitions_, root.getSection("event_definitions"));
		StepBoundInfoXML.load(s.cardinalityBoundInfo_, root.getSection("cardinality_bound"));
		StepBoundInfoXML.load(s.recursionBoundInfo_, root.getSection("recursion_bound"));
		if (root.getSection("verifier_setting") != null)
			VerifierSettingXML.load(s.verifierSetting_, root.getSection("verifier_setting"));
		return s;
	}

	public IProcessInfo getProcessInfo() {
		return processInfo_;
	}

	public void setProcessInfo(IProcessInfo processInfo) {
		processInfo_ = processInfo;
	}

	public IPropertyInfo getPropertyInfo() {
		return propertyInfo_;
	}

	public void setPropertyInfo(IPropertyInfo propertyInfo) {
		propertyInfo_ = propertyInfo;
	}

	public Constraints getConstraints() {
		return constraints_;
	}

	public void setConstraints(Constraints constraints) {
		constraints_ = constraints;
	}

	public EventDefinitions getEventDefinitions() {
		return eventDefinitions_;
	}

	public void setEventDefinitions(EventDefinitions eventDefinitions) {
		eventDefinitions_ = eventDefinitions;
	}

	public StepBoundInfo getCardinalityBoundInfo() {
		return cardinalityBoundInfo_;
	}

	public void setCardinalityBoundInfo(StepBoundInfo cardinalityBoundInfo) {
		cardinalityBoundInfo_ = cardinalityBoundInfo;
	}

	public StepBoundInfo getRecursionBoundInfo() {
		return recursionBoundInfo_;
	}

	public void setRecursionBoundInfo(StepBoundInfo recursionBoundInfo) {
		recursionBoundInfo_ = recursionBoundInfo;
	}

	public VerifierSetting getVerifierSetting() {
		return verifierSetting_;
	}

	public void setVerifierSetting(VerifierSetting verifierSetting) {
		verifierSetting_ = verifierSetting;
	}

	public String getOutputDir() {
		return outputDir_;
	}

	public void setOutputDir(String outputDir) {
		outputDir_ = outputDir;
	}
}
