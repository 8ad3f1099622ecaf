// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// everything a fault tree derivation needs, handed from the workbench to the derivation JVM.
package laser.littlejil.analysis.fta.derivation.configuration;

import java.io.IOException;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.xml.ProcessInfoXML;
import laser.littlejil.analysis.translation.configuration.xml.StepBoundInfoXML;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * The process, the top event, the bounds, the event description templates, the output folder and
 * the derivation memory. saveToFile writes it for the derivation JVM, which reads it with load.
 */
public class FaultTreeDerivationSetting {
	private IProcessInfo processInfo_;
	private EventDescriptionTemplates eventDescTemplates_ = new EventDescriptionTemplates();
	private StepBoundInfo cardinalityBoundInfo_ = new StepBoundInfo();
	private StepBoundInfo recursionBoundInfo_ = new StepBoundInfo();
	private TopEventDefinition topEventDefinition_ = new TopEventDefinition();
	private String outputDir_;
	private DerivationMemSetting derivationMemSetting_ = new DerivationMemSetting();

	public IProcessInfo getProcessInfo() {
		return processInfo_;
	}

	public void setProcessInfo(IProcessInfo processInfo) {
		processInfo_ = processInfo;
	}

	public EventDescriptionTemplates getEventDescTemplates() {
		return eventDescTemplates_;
	}

	public void setEventDescTemplates(EventDescriptionTemplates eventDescTemplates) {
		eventDescTemplates_ = eventDescTemplates;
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

	public TopEventDefinition getTopEventDefinition() {
		return topEventDefinition_;
	}

	/**
	 * Sets the top event (the name follows the verification setting's).
	 */
	public void setEventDefinitions(TopEventDefinition topEventDefinition) {
		topEventDefinition_ = topEventDefinition;
	}

	public String getOutputDir() {
		return outputDir_;
	}

	public void setOutputDir(String outputDir) {
		outputDir_ = outputDir;
	}

	public DerivationMemSetting getDerivationMemSetting() {
		return derivationMemSetting_;
	}

	public void setDerivationMemSetting(DerivationMemSetting derivationMemSetting) {
		derivationMemSetting_ = derivationMemSetting;
	}

	/**
	 * Writes the setting: sections process, cardinality_bound, recursion_bound,
	 * event_definitions, event_description_templates, derivation_mem_setting and the key
	 * output_dir.
	 * @throws ConfigurationFileException when the file cannot be written or the process
	 *         information is of an unknown kind
	 */
	public void saveToFile(String fileName) {
		DialogSettings root = new DialogSettings(null);
		ProcessInfoXML.save(processInfo_, root.addNewSection("process"));
		StepBoundInfoXML.save(cardinalityBoundInfo_, root.addNewSection("cardinality_bound"));
		StepBoundInfoXML.save(recursionBoundInfo_, root.addNewSection("recursion_bound"));
		TopEventDefinitionXML.save(topEventDefinition_, root.addNewSection("event_definitions"));
		EventDescriptionTemplatesXML.save(eventDescTemplates_, root.addNewSection("event_description_templates"));
		DerivationMemSettingXML.save(derivationMemSetting_, root.addNewSection("derivation_mem_setting"));
		if (outputDir_ != null)
			root.put("output_dir", outputDir_);
		try {
			root.save(fileName);
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
	}

	/**
	 * Reads a file saveToFile wrote.
	 * @throws ConfigurationFileException when the file cannot be read or lacks the process
	 */
	public static FaultTreeDerivationSetting load(String fileName) {
		DialogSettings root = new DialogSettings(null);
		try {
			root.load(fileName);
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
		DialogSettings process = root.getSection("process");
		if (process == null)
			throw new ConfigurationFileException("The setting " + fileName + " names no process");
		FaultTreeDerivationSetting setting = new FaultTreeDerivationSetting();
		setting.setProcessInfo(ProcessInfoXML.load(process));
		StepBoundInfoXML.load(setting.getCardinalityBoundInfo(), root.getSection("cardinality_bound"));
		StepBoundInfoXML.load(setting.getRecursionBoundInfo(), root.getSection("recursion_bound"));
		if (root.getSection("event_definitions") != null)
			TopEventDefinitionXML.load(setting.getTopEventDefinition(), root.getSection("event_definitions"));
		if (root.getSection("event_description_templates") != null)
			EventDescriptionTemplatesXML.load(setting.getEventDescTemplates(), root.getSection("event_description_templates"));
		if (root.getSection("derivation_mem_setting") != null)
			DerivationMemSettingXML.load(setting.getDerivationMemSetting(), root.getSection("derivation_mem_setting"));
		setting.setOutputDir(root.get("output_dir"));
		return setting;
	}
}
