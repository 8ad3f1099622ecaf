/*
 * Checks analysis settings before they are used and returns a ValidationResult that carries a
 * message and an MsgType. The two entry points, for verification settings and fault-tree settings,
 * run a fixed sequence of checks and stop at the first ERROR. They build one
 * ProcessContentProvider from the project's process info and pass it to every check that looks up
 * step, parameter, exception or channel names. When that provider reports itself invalid, lookups
 * against the process are skipped, and only shape checks such as an empty pattern or a blank name
 * can still fail. Event bindings are dispatched by runtime type, and step patterns are walked from
 * their root node along getNext links.
 */
package laser.littlejil.analysis.ui.model;

import java.io.File;
import java.util.Collection;

import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinition;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternNode;
import laser.littlejil.analysis.verification.configuration.Constraints;
import laser.littlejil.analysis.verification.configuration.IPropertyEvent;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropelPropertyInfo;
import laser.littlejil.analysis.verification.configuration.VerifierSetting;
import laser.littlejil.analysis.verification.configuration.VerifierType;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinition;
import laser.littlejil.analysis.verification.configuration.binding.EventDefinitions;
import laser.littlejil.analysis.verification.configuration.binding.ExceptionEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.StepStateEventBinding;
import laser.littlejil.analysis.verification.flavers.verification.FlaversRunParameters;
import laser.littlejil.eclipse.project.LittleJilProject;
import laser.littlejil.eclipse.project.ModelManager;
import laser.littlejil.eclipse.project.ModuleFile;
import laser.lj.ast.structure.Module;

/**
 * Methods are static and keep no state between calls.
 */
public class ModelValidator {
	/**
	 * Checks run in order: name uniqueness, property, constraints, event definitions against the
	 * property's primary events, verifier parameters, then cardinality and recursion bounds. The
	 * first ERROR is returned as is, so later checks are not run. A setting that is not loaded
	 * passes with OK. A WARNING from an earlier check is overwritten by the next check's result,
	 * so only a non-error result from the last check survives.
	 */
	public static ValidationResult validate(LJVerificationSettingHolder setting) {
		if(!setting.isLoaded())
			return ValidationResult.OK;
		ValidationResult ret;
		ret = validateSettingName(setting);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ret = validate(setting.getPropertyInfoHolder());
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ret = validate(setting.getConstraints());
		if(ret.getType() == MsgType.ERROR)
			return ret;
		// One provider is built here and shared by the event and bound checks, so they all look up
		// names in the same process.
		ProcessContentProvider contentProvider = ProcessContentProviderFactory.get(
				setting.getParent().getAnalysisProject().getProcessInfoHolder().getProcessInfo());
		ret = validate(setting.getEventDefinitions(),
				contentProvider, setting.getPropertyInfoHolder().getPrimaryEvents());
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ret = validate(setting.getVerifierSetting());
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ret = validate(setting.getCardinalityBoundInfo(), contentProvider);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ret = validate(setting.getRecursionBoundInfo(), contentProvider);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		return ret;
	}
	
	/**
	 * Same pattern for fault-tree settings: name, top event, then the cardinality and recursion
	 * bounds, stopping at the first ERROR. A setting that is not loaded passes with OK.
	 */
	public static ValidationResult validate(LJFTASettingHolder setting) {
		if(!setting.isLoaded())
			return ValidationResult.OK;
		ValidationResult ret;
		ret = validateSettingName(setting);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ProcessContentProvider contentProvider = ProcessContentProviderFactory.get(
				setting.getParent().getAnalysisProject().getProcessInfoHolder().getProcessInfo());
		ret = validate(setting.getTopEventDefinition(), contentProvider);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ret = validate(setting.getCardinalityBoundInfo(), contentProvider);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		ret = validate(setting.getRecursionBoundInfo(), contentProvider);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		return ret;
	}
	
	/**
	 * The pattern is checked without a leaf requirement, and then the artifact must be a
	 * parameter. If the root node is ANYSTEP, the artifact may be any parameter of the process;
	 * otherwise it must be an in or out parameter of the root step. Example: root "Review" with
	 * artifact "doc" passes when "doc" is an in-parameter of "Review", even if it is not an
	 * out-parameter.
	 */
	public static ValidationResult validate(TopEventDefinition topEventDef,
			ProcessContentProvider contentProvider) {
		StepPattern sp = topEventDef.getStepPattern();
		ValidationResult ret = validateStepPattern(sp, contentProvider, false);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		
		String artifact = topEventDef.getArtifactName();
		// Because of trim, a name made only of whitespace counts as blank. This test comes before
		// the provider check, so blank names are rejected even when the process cannot be read.
		if(artifact.trim().equals(""))
			return new ValidationResult("Invalid parameter name", MsgType.ERROR);
		// Without a valid provider the names cannot be looked up, so the OK from the pattern check
		// is returned.
		if(!contentProvider.isValid())
			return ret;
		StepPatternNode n = sp.getRootNode();
		if(n.getStepName().equals(StepPatternNode.ANYSTEP)){
			if(!contentProvider.getParameterNames().contains(artifact))
				return new ValidationResult("Invalid parameter name \"" + artifact + "\"", MsgType.ERROR);
		} else {
			if(!contentProvider.getInParameterNames(n.getStepName()).contains(artifact) &&
					!contentProvider.getOutParameterNames(n.getStepName()).contains(artifact))
				return new ValidationResult("Step \"" + n.getStepName() + "\" does not have parameter \"" + artifact + "\"", MsgType.ERROR);
		}
		return ret;
	}
	
	/**
	 * Each sibling in the parent is compared, skipping the setting itself by identity. Keeping a
	 * setting's own current name is therefore accepted, while any other sibling with an equal name
	 * (case-sensitive) gives an ERROR.
	 */
	public static ValidationResult validateSettingName(LJAnalysisSettingHolder setting) {
		for(LJAnalysisSettingHolder h : setting.getParent()) {
			if(h == setting)
				continue;
			if(h.getName().equals(setting.getName()))
				return new ValidationResult("A setting with this name already exists", MsgType.ERROR);
		}
		return ValidationResult.OK;
	}
	
	/**
	 * Every step named in the bound info must be among the process's step names. With an invalid
	 * provider the loop is skipped and OK is returned.
	 */
	public static ValidationResult validate(StepBoundInfo boundInfo,
			ProcessContentProvider contentProvider) {
		if(contentProvider.isValid()){
			for(String s : boundInfo.getAllSpecificSteps()){
				if(!contentProvider.getStepNames().contains(s))
					return new ValidationResult("Step \"" + s + "\" does not exist", MsgType.ERROR);
			}
		}
		return ValidationResult.OK;
	}

	/**
	 * A null property, a null or empty file name, or a path with no file on disk is an ERROR;
	 * java.io.File resolves relative paths against the JVM's working directory. A
	 * PropelPropertyInfo also needs a property name chosen.
	 */
	public static ValidationResult validate(PropertyInfoHolder propertyHolder) {
		IPropertyInfo property = propertyHolder.getPropertyInfo();
		if(property == null || property.getFileName() == null || property.getFileName().equals(""))
			return new ValidationResult("Property file must be specified", MsgType.ERROR);
		File f = new File(property.getFileName());
		if(!f.exists())
			return new ValidationResult("Property file " + property.getFileName() + " does not exist", MsgType.ERROR);		
		if(property instanceof PropelPropertyInfo){
			PropelPropertyInfo pProperty = (PropelPropertyInfo)property;
			if(pProperty.getPropertyName() == null || pProperty.getPropertyName().equals(""))
				return new ValidationResult("Select a property", MsgType.ERROR);
		}
		return ValidationResult.OK;
	}

	/**
	 * Each constraint needs a non-empty file name that exists on disk, and the first failing
	 * constraint is reported. An empty set of constraints passes.
	 */
	public static ValidationResult validate(Constraints constraints) {
		for(IPropertyInfo pInfo : constraints) {
			if(pInfo.getFileName() == null || pInfo.getFileName().equals(""))
				return new ValidationResult("Constraint file must be specified", MsgType.ERROR);
			File f = new File(pInfo.getFileName());
			if(!f.exists())
				return new ValidationResult("Constraint file " + pInfo.getFileName() + " does not exist", MsgType.ERROR);
		}
		return ValidationResult.OK;
	}
	
	/**
	 * Dispatches on the concrete process-info type; other non-null types pass with OK.
	 */
	public static ValidationResult validate(ProcessInfoHolder pHolder) {
		IProcessInfo pInfo = pHolder.getProcessInfo();
		if(pInfo == null)
			return new ValidationResult("Process info is null", MsgType.ERROR);
		if(pInfo instanceof LJProcessFileInfo)
			return validate((LJProcessFileInfo)pInfo);
		if(pInfo instanceof LJProcessProjectInfoUnresolved)
			return validate((LJProcessProjectInfoUnresolved)pInfo);
		return ValidationResult.OK;
	}
	
	/**
	 * The process file must be named and exist. Each artifact class path entry must also exist,
	 * and the first missing one is reported.
	 */
	public static ValidationResult validate(LJProcessFileInfo pInfo) {
		if(pInfo.getProcessFileName().equals(""))
			return new ValidationResult("Little-JIL process file name must be specified", MsgType.ERROR);
		File f = new File(pInfo.getProcessFileName());
		if(!f.exists())
			return new ValidationResult("Little-JIL process " + pInfo.getProcessFileName() + " does not exist", MsgType.ERROR);
		
		for(String fName : pInfo.getArtifactClassPaths()){
			f = new File(fName);
			if(!f.exists())
				return new ValidationResult("Class path " + fName + " does not exist", MsgType.ERROR);
		}
		
		return ValidationResult.OK;
	}
	
	/**
	 * Resolves the project by name among the workspace projects, then the module by its ModuleFile
	 * name among that project's modules. Finally it requires the module to export the root step.
	 * Each search stops at the first match, and an empty or unmatched piece gives an ERROR naming
	 * that piece.
	 */
	public static ValidationResult validate(LJProcessProjectInfoUnresolved pInfo) {
		if(pInfo.getLJProjectName().equals(""))
			return new ValidationResult("Little-JIL Project name must be specified", MsgType.ERROR);
		LittleJilProject[] projects = ModelManager.getManager().getWorkspaceLJProjects();
		LittleJilProject selectedProject = null;
		for(LittleJilProject project : projects) {
			if(project.getName().equals(pInfo.getLJProjectName())){
				selectedProject = project;
				break;
			}
		}
		if(selectedProject == null)
			return new ValidationResult("Little-JIL Project does not exist or it is closed", MsgType.ERROR);
		if(pInfo.getModuleName().equals(""))
			return new ValidationResult("Module name must be specified", MsgType.ERROR);
		ModuleFile selectedModule = null;
		// The match is on the ModuleFile's name, obtained per module through ModelManager.
		for(Module module : selectedProject.getModules()) {
			ModuleFile moduleFile = ModelManager.getModuleFileForModule(module);
			if(moduleFile.getName().equals(pInfo.getModuleName())){
				selectedModule = moduleFile;
				break;
			}
		}
		if(selectedModule == null)
			return new ValidationResult("Module does not exist", MsgType.ERROR);
		if(pInfo.getRootStepName().equals(""))
			return new ValidationResult("Root step name must be specified", MsgType.ERROR);
		if(!selectedModule.getModule().getExportedProcessFragments().contains(pInfo.getRootStepName()))
			return new ValidationResult("Root step does not exist or it is not exported", MsgType.ERROR);
		
		return ValidationResult.OK;
	}
	
	/**
	 * Parameters are checked only for FLAVERS, where they are cast to FlaversRunParameters; other
	 * verifier types pass.
	 */
	public static ValidationResult validate(VerifierSetting setting){
		if(setting.getVerifierType() == VerifierType.FLAVERS){
			return validate((FlaversRunParameters)setting.getVerifierParameters());
		}
		return ValidationResult.OK;
	}
	
	/**
	 * Equal values are allowed; xms 512 with xmx 256 fails.
	 */
	public static ValidationResult validate(FlaversRunParameters parameters){
		if(parameters.getXms() > parameters.getXmx())
			return new ValidationResult("xms must be less than or equal to xmx", MsgType.ERROR);
		return ValidationResult.OK;
	}
	
	/**
	 * Any failing binding is reported with one generic message rather than that binding's own
	 * text. Calling validate on the binding itself gives the specific message.
	 */
	public static ValidationResult validate(EventDefinitions eventDefs,
			ProcessContentProvider contentProvider, Collection<IPropertyEvent> primaryEvents) {
		ValidationResult ret = null;
		
		// With no definitions there is nothing to check, and this ERROR comes before any warning
		// is looked for.
		if(eventDefs.size() == 0)
			return new ValidationResult("No events. Please select a property first", MsgType.ERROR);
		
		// The first primary event with zero bindings gives a WARNING, kept while the bindings are
		// checked, so that a binding ERROR wins over it.
		for(EventDefinition ed : eventDefs){
			if(ed.numberOfBindings() == 0)
				for(IPropertyEvent e : primaryEvents)
					if(ret == null && e.getName().equals(ed.getEventName())) {
						 ret = new ValidationResult("Primary event \"" + e.getName() +
								 "\" does not have bindings", MsgType.WARNING);
					}				
		}
		
		// Bindings of every definition are checked in order; the first ERROR stops the loop and
		// replaces any pending warning.
		for(EventDefinition ed : eventDefs){
			for(IEventBinding eb : ed.getAllBindings()){
				ValidationResult bindingRet = validate(eb, contentProvider);
				if(bindingRet.getType() == MsgType.ERROR) {
					return new ValidationResult("There are errors in event bindings", MsgType.ERROR);
				}
			}
		}
		// With neither a warning nor an error, the result is OK.
		if(ret == null)
			ret = ValidationResult.OK;
		return ret;
	}
	
	/**
	 * The parameter's static type is the interface, so this instanceof chain picks the overload
	 * for each binding kind.
	 */
	public static ValidationResult validate(IEventBinding binding, ProcessContentProvider contentProvider) {
		if(binding instanceof StepStateEventBinding)
			return validate((StepStateEventBinding)binding, contentProvider);
		if(binding instanceof ParameterEventBinding)
			return validate((ParameterEventBinding)binding, contentProvider);
		if(binding instanceof ExceptionEventBinding)
			return validate((ExceptionEventBinding)binding, contentProvider);
		if(binding instanceof ChannelEventBinding)
			return validate((ChannelEventBinding)binding, contentProvider);
		return null;
	}

	/**
	 * Walks from the root node along getNext. Each node's step must exist unless it is ANYSTEP,
	 * and each node must be among the children of the node after it. Example: root "Write" with
	 * next "Draft" passes only when "Write" is a child of "Draft". An empty pattern is an ERROR
	 * even when the provider is invalid.
	 */
	public static ValidationResult validate(StepStateEventBinding binding,
			ProcessContentProvider contentProvider) {
		StepPattern sp = binding.getStepPattern();
		if(sp.isEmpty())
			return new ValidationResult("Step pattern should not be empty", MsgType.ERROR);
		if(!contentProvider.isValid())
			return ValidationResult.OK;
		StepPatternNode n = sp.getRootNode();
		while(n != null) {
			if(!n.getStepName().equals(StepPatternNode.ANYSTEP) && !contentProvider.stepExist(n.getStepName()))
				return new ValidationResult("Step \"" + n.getStepName() +
						"\" does not exist in the process", MsgType.ERROR);
			if(n.getNext() != null && !contentProvider.getChildrenNames(n.getNext().getStepName())
					.contains(n.getStepName()))
				return new ValidationResult("Step \"" + n.getStepName() + "\" is not a child step of \"" +
						n.getNext().getStepName() + "\"", MsgType.ERROR);
			n = n.getNext();
		}
		return ValidationResult.OK;
	}

	/**
	 * The root step must be a leaf. The parameter is then checked as for a top event: any process
	 * parameter under ANYSTEP, otherwise an in or out parameter of the root step.
	 */
	public static ValidationResult validate(ParameterEventBinding binding,
			ProcessContentProvider contentProvider) {
		StepPattern sp = binding.getStepPattern();
		ValidationResult ret = validateStepPattern(sp, contentProvider, true);
        if(ret.getType() == MsgType.ERROR)
            return ret;
        
        String artifact = binding.getParameterName();
		if(artifact.trim().equals(""))
			return new ValidationResult("Invalid parameter name", MsgType.ERROR);
		if(!contentProvider.isValid())
            return ret;
		StepPatternNode n = sp.getRootNode();
		if(n.getStepName().equals(StepPatternNode.ANYSTEP)){
			if(!contentProvider.getParameterNames().contains(artifact))
				return new ValidationResult("Invalid parameter name \"" + artifact + "\"", MsgType.ERROR);
		} else {
			if(!contentProvider.getInParameterNames(n.getStepName()).contains(artifact) &&
					!contentProvider.getOutParameterNames(n.getStepName()).contains(artifact))
				return new ValidationResult("Step \"" + n.getStepName() + "\" does not have parameter \"" + artifact + "\"", MsgType.ERROR);
		}
		return ret;
	}
	
	/**
	 * The root step must be a leaf. The channel name must be non-blank and among the process's
	 * channel names, and it is not tied to the root step.
	 */
	public static ValidationResult validate(ChannelEventBinding binding,
			ProcessContentProvider contentProvider) {
		StepPattern sp = binding.getStepPattern();
		ValidationResult ret = validateStepPattern(sp, contentProvider, true);
		if(ret.getType() == MsgType.ERROR)
			return ret;
		
		String channel = binding.getChannelName();
		if(channel.trim().equals(""))
			return new ValidationResult("Invalid channel name", MsgType.ERROR);
		if(!contentProvider.isValid())
			return ret;
		if(!contentProvider.getChannelNames().contains(channel)) {
			return new ValidationResult("Invalid channel name \"" + channel + "\"", MsgType.ERROR);
		}
		return ret;
	}
	
	/**
	 * Shared pattern check. Example: pattern "Sign", then "Approve", then "Process". "Sign" must
	 * exist and be a child of "Approve", and "Approve" must exist and be a child of "Process".
	 * "Process" only needs to exist, since it has no next node.
	 */
	private static ValidationResult validateStepPattern(StepPattern sp,
			ProcessContentProvider contentProvider, boolean mustBeLeafStep) {
		if(sp.isEmpty())
			return new ValidationResult("Step pattern should not be empty", MsgType.ERROR);
		if(!contentProvider.isValid())
            return ValidationResult.OK;

		StepPatternNode n = sp.getRootNode();
		// Only the root node is tested for being a leaf; nodes reached through getNext need not be
		// leaves.
		if(mustBeLeafStep && !contentProvider.isLeaf(n.getStepName()))
			return new ValidationResult("Step \"" + n.getStepName() + "\" is not a leaf step", MsgType.ERROR);
		while(n != null) {
			if(!n.getStepName().equals(StepPatternNode.ANYSTEP) && !contentProvider.stepExist(n.getStepName()))
				return new ValidationResult("Step \"" + n.getStepName() +
						"\" does not exist in the process", MsgType.ERROR);
			if(n.getNext() != null && !contentProvider.getChildrenNames(n.getNext().getStepName())
					.contains(n.getStepName()))
				return new ValidationResult("Step \"" + n.getStepName() + "\" is not a child step of \"" +
						n.getNext().getStepName() + "\"", MsgType.ERROR);
			n = n.getNext();
		}
		return ValidationResult.OK;
	}

	/**
	 * The root step need not be a leaf. The exception name must be non-blank. Under an ANYSTEP
	 * root it may be any exception in the process; otherwise the root step must throw it.
	 */
	public static ValidationResult validate(ExceptionEventBinding binding,
			ProcessContentProvider contentProvider) {
		StepPattern sp = binding.getStepPattern();
		ValidationResult ret = validateStepPattern(sp, contentProvider, false);
        if(ret.getType() == MsgType.ERROR)
            return ret;
        
		String exception = binding.getExceptionFullName();
		if(exception.trim().equals(""))
			return new ValidationResult("Invalid exception name", MsgType.ERROR);
		if(!contentProvider.isValid())
            return ret;
		StepPatternNode n = sp.getRootNode();
		if(n.getStepName().equals(StepPatternNode.ANYSTEP)){
			if(!contentProvider.getExceptionNames().contains(exception))
				return new ValidationResult("Invlaid exception name \"" + exception + "\"", MsgType.ERROR);
		} else {
			if(!contentProvider.getExceptionNames(n.getStepName()).contains(exception))
				return new ValidationResult("Step \"" + n.getStepName() + "\" does not throw exception \"" +
						exception + "\"", MsgType.ERROR);
		}
		return ret;
	}
}
