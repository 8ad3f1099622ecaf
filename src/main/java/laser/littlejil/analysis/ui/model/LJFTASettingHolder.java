/*
 * Holds one fault tree analysis setting: the top event definition, cardinality and recursion step
 * bounds, event description templates and derivation memory setting. load reads these from the
 * project file named by the source file name, and save writes all five as named sections to a file
 * named after the setting name plus ".fta". createFTASetting bundles them with the project's
 * process info and output directory. The holder must sit in an LJAnalysisSettingList tied to a
 * project before load, save or createFTASetting, since each reaches the project through
 * getParent().
 */
package laser.littlejil.analysis.ui.model;

import java.io.IOException;

import laser.littlejil.analysis.fta.derivation.configuration.DerivationMemSetting;
import laser.littlejil.analysis.fta.derivation.configuration.DerivationMemSettingXML;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplatesXML;
import laser.littlejil.analysis.fta.derivation.configuration.FaultTreeDerivationSetting;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinition;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinitionXML;
import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.xml.StepBoundInfoXML;
import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class LJFTASettingHolder extends LJAnalysisSettingHolder implements XMLTags {
	private TopEventDefinition topEventDef_;
	private StepBoundInfo cardinalityBoundInfo_;
	private StepBoundInfo recursionBoundInfo_;
	private EventDescriptionTemplates eventDescTemplates_;
	private DerivationMemSetting derivationMemSetting_;
	
	public static final String CONFIG_FILE_EXT = "fta"; //$NON-NLS-1$
	
	/**
	 * Each part starts as an empty object so the getters never return null, and load hands these
	 * same objects to the XML readers.
	 */
	public LJFTASettingHolder() {
		topEventDef_ = new TopEventDefinition();
		cardinalityBoundInfo_ = new StepBoundInfo();
		recursionBoundInfo_ = new StepBoundInfo();
		eventDescTemplates_ = new EventDescriptionTemplates();
		derivationMemSetting_ = new DerivationMemSetting();
	}
	
	public TopEventDefinition getTopEventDefinition() {
		return topEventDef_;
	}
	
	/**
	 * Sets the top event definition information.
	 * @param topEventDef object containing the top event definition
	 */ 
	public void setTopEventDefinition(TopEventDefinition topEventDef) {
		topEventDef_ = topEventDef;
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
	
	public EventDescriptionTemplates getEventDescTemplates() {
		return eventDescTemplates_;
	}
	
	public void setEventDescTemplates(EventDescriptionTemplates eventDescTemplates) {
		eventDescTemplates_ = eventDescTemplates;
	}
	
	public DerivationMemSetting getDerivationMemSetting() {
		return derivationMemSetting_;
	}
	
	public void setDerivationMemSetting(DerivationMemSetting derivationMemSetting) {
		derivationMemSetting_ = derivationMemSetting;
	}
	
	@Override
	public void load() {
		String fileName = getSourceFileName();
		if (fileName == null) // a new setting that was never saved has no file
			return;
		IProject p = getParent().getAnalysisProject().getProject();
		IFile f = p.getFile(fileName);
		
		// A name whose file no longer exists leaves every value and the loaded flag as they were.
		if (f.exists()) {
			// The root section has no name; the five parts are stored as named subsections beneath
			// it.
			DialogSettings session = new DialogSettings(null);
			try {
				session.load(f.getLocation().toString());
				// The name is that of the file, also when edits that were not saved are discarded
				// (setSourceFileName resets the name from the file's).
				setSourceFileName(fileName);
				
				DialogSettings s = session.getSection("cardinality_bound"); //$NON-NLS-1$
				StepBoundInfoXML.load(getCardinalityBoundInfo(), s);
				
				s = session.getSection("recursion_bound"); //$NON-NLS-1$
				StepBoundInfoXML.load(getRecursionBoundInfo(), s);
				
				// This section and the two below are optional: when one is absent from the file,
				// its object keeps whatever values it held before.
				s = session.getSection("event_definitions"); //$NON-NLS-1$
				if (s != null) {
					TopEventDefinitionXML.load(getTopEventDefinition(), s);
				}
				
				s = session.getSection("event_description_templates"); //$NON-NLS-1$
				if (s != null) {
					EventDescriptionTemplatesXML.load(getEventDescTemplates(), s);
				}
				
				s = session.getSection("derivation_mem_setting"); //$NON-NLS-1$
				if (s != null) {
					DerivationMemSettingXML.load(getDerivationMemSetting(), s);
				}
				
				// Reached only when every section was read, so an IOException leaves the flag
				// unchanged.
				setLoaded(true);
				
			} catch (IOException e) {
				// Since load declares no checked exceptions, the read failure is rethrown wrapped
				// in ConfigurationFileException.
				throw new ConfigurationFileException(e);
			}
		}
	}

	@Override
	public void save() {
		// delete removes the file and output folder named from the previous source file name, so a
		// renamed setting leaves nothing under its old name: with source "a.fta" and the name
		// changed to "b", "a.fta" and folder "a.tmp" are removed, then "b.fta" is written.
		delete();
		
		DialogSettings session = new DialogSettings(null);
		
		DialogSettings s = new DialogSettings("cardinality_bound"); //$NON-NLS-1$
		StepBoundInfoXML.save(getCardinalityBoundInfo(), s);
		session.addSection(s);
		
		s = new DialogSettings("recursion_bound"); //$NON-NLS-1$
		StepBoundInfoXML.save(getRecursionBoundInfo(), s);
		session.addSection(s);
		
		s = new DialogSettings("event_definitions"); //$NON-NLS-1$
		TopEventDefinitionXML.save(getTopEventDefinition(), s);
		session.addSection(s);
		
		s = new DialogSettings("event_description_templates"); //$NON-NLS-1$
		EventDescriptionTemplatesXML.save(getEventDescTemplates(), s);
		session.addSection(s);
		
		s = new DialogSettings("derivation_mem_setting"); //$NON-NLS-1$
		DerivationMemSettingXML.save(getDerivationMemSetting(), s);
		session.addSection(s);
		
		IProject p = getParent().getAnalysisProject().getProject();
		try {
			IFile f = p.getFile(getConfigFileName());
			session.save(f.getLocation().toString());
			
			// Recording the file just written means the next load and delete act on "b.fta".
			setSourceFileName(getConfigFileName());
		} catch (IOException e) {
			throw new ConfigurationFileException(e);
		}
		
		try {
			// The file was written through its file-system path, bypassing the workspace, so the
			// project and its direct members are refreshed for the workspace to see it.
			p.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException e) {
			// A failed refresh is only printed; the file is already saved.
			e.printStackTrace();
		}
	}
	
	/**
	 * Return the name of the configuration file where the fault tree analysis settings will be stored.
	 * Defined by the fault tree analysis name followed by CONFIG_FILE_EXT.
	 * @return fault tree analysis setting configuration file name
	 */
	public String getConfigFileName() {
    	// For the name "b" this gives "b.fta", which the list's load picks up by its extension.
    	return (getName() + "." + CONFIG_FILE_EXT); //$NON-NLS-1$
	}
	
	/**
	 * 
	 * @return a FaultTreeDerivationSetting object which summarizes all the relevant fault tree derivation settings
	 */
	public FaultTreeDerivationSetting createFTASetting() {
		FaultTreeDerivationSetting ftaSetting = new FaultTreeDerivationSetting();
		
		// Process info comes from the project's holder; unresolved project info is resolved into
		// an LJProcessProjectInfo carrying the project's location path and artifact class paths,
		// and any other kind is used as is.
		IProcessInfo procInfo = getParent().getAnalysisProject().getProcessInfoHolder().getProcessInfo();
		if(procInfo instanceof LJProcessProjectInfoUnresolved) {
			ftaSetting.setProcessInfo(((LJProcessProjectInfoUnresolved)procInfo).resolve());
		} else {
			ftaSetting.setProcessInfo(procInfo);
		}
		ftaSetting.setEventDescTemplates(getEventDescTemplates());
		ftaSetting.setCardinalityBoundInfo(getCardinalityBoundInfo());
		ftaSetting.setRecursionBoundInfo(getRecursionBoundInfo());
		ftaSetting.setEventDefinitions(getTopEventDefinition());
		// The output directory is the setting name plus ".tmp" under the project location, so for
		// "b" the path ends in "b.tmp".
		ftaSetting.setOutputDir(getOutputDirFullName());
		ftaSetting.setDerivationMemSetting(getDerivationMemSetting());
		
		return ftaSetting;
	}
}
