/*
 * Indexes a Little-JIL process for editor content assist. It walks the step declarations found
 * either in a packaged process file or in the .ljx modules of a workspace project. From them it
 * gathers step, parameter, exception and channel names, plus a map from step name to declaration,
 * and then wraps the name sets in proposal providers. Per-step queries read that map. isValid
 * rebuilds everything when the source info no longer equals the snapshot copied at the last
 * derive, so a deriveFrom call must come before any isValid call.
 */
package laser.littlejil.analysis.ui.model;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import laser.juliette.jul.JarJulFile;
import laser.juliette.jul.JulFile;
import laser.littlejil.analysis.translation.configuration.IProcessInfo;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.ui.editors.DefaultContentProposalProvider;
import laser.littlejil.analysis.ui.editors.ExceptionNameContentProposalProvider;
import laser.littlejil.analysis.ui.editors.StepNameContentProposalProvider;
import laser.lj.ast.FactoryFactory;
import laser.lj.ast.PersistentStoreInterface;
import laser.lj.ast.structure.Connector;
import laser.lj.ast.structure.HandlerConnector;
import laser.lj.ast.structure.InterfaceDeclaration;
import laser.lj.ast.structure.Module;
import laser.lj.ast.structure.Step;
import laser.lj.ast.structure.StepDeclaration;
import laser.lj.ast.structure.StepReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class ProcessContentProvider {
	/**
	 * Filled by collect during deriveFrom. The same set objects are cleared and refilled on each
	 * derive, never replaced, and are handed out as-is by the getters and to the proposal
	 * providers.
	 */
	private Set<String> stepNames_;
	
	private Set<String> parameterNames_;
	
	private Set<String> exceptionNames_;
	
	private Set<String> channelNames_;
	
	/**
	 * Holds the first declaration collected under each name, since collect skips any later
	 * declaration whose name is already known.
	 */
	private Map<String, StepDeclaration> stepMap_ = new HashMap<String, StepDeclaration>();
	
	/**
	 * Copy of the info taken at the end of the last completed deriveFrom, compared against
	 * srcProcessInfo_ by checkReload.
	 */
	private IProcessInfo baseProcessInfo_;
	
	/**
	 * The info object passed to the last deriveFrom, kept by reference, so changes the caller
	 * makes to it are seen by checkReload.
	 */
	private IProcessInfo srcProcessInfo_;
	
	/**
	 * True only when the last derive read every module and collected its steps without an
	 * exception.
	 */
	private boolean valid_;
	
	/**
	 * These four providers are rebuilt over the current name sets at the end of a derive and stay
	 * null until a derive reaches that point.
	 */
	private StepNameContentProposalProvider stepNameProvider_;
	
	private ExceptionNameContentProposalProvider exceptionNameProvider_;
	
	private DefaultContentProposalProvider artifactNameProvider_;
	
	private DefaultContentProposalProvider channelNameProvider_;
	
	public ProcessContentProvider() {
		stepNames_ = new HashSet<String>();
		parameterNames_ = new HashSet<String>();
		exceptionNames_ = new HashSet<String>();
		channelNames_ = new HashSet<String>();
		valid_ = false;
	}

	/**
	 * Goes through checkReload, which reads srcProcessInfo_, so deriveFrom must already have been
	 * called; the answer may come from a full rebuild done here.
	 */
	public boolean isValid() {
		checkReload();
		return valid_;
	}

	public void setValid(boolean valid) {
		valid_ = valid;
	}

	public IContentProposalProvider getStepNameContentProvider() {
		return stepNameProvider_;
	}

	public IContentProposalProvider getExceptionNameContentProvider() {
		return exceptionNameProvider_;
	}
	
	public IContentProposalProvider getParameterNameContentProvider() {
		return artifactNameProvider_;
	}

	public IContentProposalProvider getChannelNameContentProvider() {
		return channelNameProvider_;
	}
	
	public Set<String> getExceptionNames() {
		return exceptionNames_;
	}

	public Set<String> getParameterNames() {
		return parameterNames_;
	}

	public Set<String> getChannelNames() {
		return channelNames_;
	}

	public Set<String> getStepNames() {
		return stepNames_;
	}
	
	/**
	 * This lookup and the three below return an empty list for an unknown step name: the map gives
	 * null, and each helper returns an empty list for a null step.
	 */
	public List<String> getInParameterNames(String stepName) {
		StepDeclaration s = stepMap_.get(stepName);
		return getInParameters(s);
	}
	
	public List<String> getOutParameterNames(String stepName) {
		StepDeclaration s = stepMap_.get(stepName);
		return getOutParameters(s);
	}
	
	public List<String> getExceptionNames(String stepName) {
		StepDeclaration s = stepMap_.get(stepName);
		return getExceptions(s);
	}
	
	public List<String> getChannelNames(String stepName) {
		StepDeclaration s = stepMap_.get(stepName);
		return getChannels(s);
	}
	
	public boolean stepExist(String stepName) {
		if(stepMap_.get(stepName) != null)
			return true;
		else
			return false;
	}
	
	/**
	 * An unknown name gives false, the same as a non-leaf step.
	 */
	public boolean isLeaf(String stepName){
		StepDeclaration s = stepMap_.get(stepName);
		if(s != null && s.getStepKind() == StepDeclaration.StepKind.LEAF)
			return true;
		else
			return false;
	}
	
	/**
	 * A reference resolves to the name it points at, so getChildrenNames lists referenced steps
	 * too; a missing connector, a missing target or another Step subtype gives null.
	 */
	private String getTargetStepName(Connector connector) {
		if(connector == null)
			return null;
		Step s = connector.getTarget();
		if(s == null)
			return null;
		if(s instanceof StepDeclaration)
			return ((StepDeclaration)s).getStepName();
		else if(s instanceof StepReference) {
			return ((StepReference)s).getTargetStepName();
		} else {
			return null;
		}
	}
	
	/**
	 * Order is prerequisite, postrequisite, then, for non-leaf steps only, substeps and handlers
	 * in their own order. Example: a leaf with prerequisite P and substep S yields [P], because S
	 * is never reached.
	 */
	public List<String> getChildrenNames(String stepName) {
		List<String> children = new ArrayList<String>();
		StepDeclaration s = stepMap_.get(stepName);
		if(s == null)
			return children;
		String c = null;
		if(s.getPrerequisite() != null) {
			c = getTargetStepName(s.getPrerequisite());
			if(c != null)
				children.add(c);
		}
		if(s.getPostrequisite() != null) {
			c = getTargetStepName(s.getPostrequisite());
			if(c != null)
				children.add(c);
		}
		if(s.getStepKind() == StepDeclaration.StepKind.LEAF)
			return children;
		for(Connector sub : s.getSubsteps()) {
			c = getTargetStepName(sub);
			if(c != null)
				children.add(c);
		}
		for(HandlerConnector handler : s.getHandlers()) {
			c = getTargetStepName(handler);
			if(c != null)
				children.add(c);
		}		
		return children;
	}
	
	/**
	 * Picks the overload by the runtime type of the source; any info that is not an unresolved
	 * project info is cast to file info.
	 */
	private void checkReload() {
		if(srcProcessInfo_.equals(baseProcessInfo_)) return;
		else {
			if(srcProcessInfo_ instanceof LJProcessProjectInfoUnresolved) {
				this.deriveFrom((LJProcessProjectInfoUnresolved)srcProcessInfo_);
			} else {
				this.deriveFrom((LJProcessFileInfo)srcProcessInfo_);
			}
		}
	}
	
	/**
	 * Same walk as getChildrenNames, but getTargetStep drops references, so the traversal only
	 * descends into steps that are declared inline.
	 */
	private List<StepDeclaration> getChildren(StepDeclaration s) {
		List<StepDeclaration> children = new ArrayList<StepDeclaration>();
		StepDeclaration c = null;
		if(s == null) {
			return children;
		}
		if(s.getPrerequisite() != null) {
			c = getTargetStep(s.getPrerequisite());
			if(c != null)
				children.add(c);
		}
		if(s.getPostrequisite() != null) {
			c = getTargetStep(s.getPostrequisite());
			if(c != null)
				children.add(c);
		}
		if(s.getStepKind() == StepDeclaration.StepKind.LEAF)
			return children;
		for(Connector sub : s.getSubsteps()) {
			c = getTargetStep(sub);
			if(c != null)
				children.add(c);
		}
		for(HandlerConnector handler : s.getHandlers()) {
			c = getTargetStep(handler);
			if(c != null)
				children.add(c);
		}
		return children;
	}
	
	/**
	 * Depth-first walk. The name check at the top stops cycles and keeps the first declaration for
	 * a repeated name. All sets gather names across every reachable step.
	 */
	private void collect(StepDeclaration step) {
		if(step == null || stepNames_.contains(step.getStepName())) return;
		stepMap_.put(step.getStepName(), step);
		stepNames_.add(step.getStepName());
		parameterNames_.addAll(getInParameters(step));
		parameterNames_.addAll(getOutParameters(step));
		exceptionNames_.addAll(getExceptions(step));
		channelNames_.addAll(getChannels(step));
		for(StepDeclaration c : getChildren(step)) {
			collect(c);
		}
	}
	
	/**
	 * LOCAL counts as both in and out, like IN_OUT. For example, declarations in a, out b and
	 * local c give in [a, c] and out [b, c].
	 */
	private List<String> getInParameters(StepDeclaration step) {
		List<String> params = new ArrayList<String>();
		if(step == null) return params;
		for(InterfaceDeclaration decl : step.getDeclarations()) {
			if(decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.IN_OUT_PARAMETER
					|| decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.IN_PARAMETER
					|| decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.LOCAL_PARAMETER)
				params.add(decl.getName());
		}
		return params;		
	}
	
	private List<String> getOutParameters(StepDeclaration step) {
		List<String> params = new ArrayList<String>();
		if(step == null) return params;
		for(InterfaceDeclaration decl : step.getDeclarations()) {
			if(decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.IN_OUT_PARAMETER 
					|| decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.OUT_PARAMETER
					|| decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.LOCAL_PARAMETER)
				params.add(decl.getName());
		}
		return params;
	}
	
	/**
	 * Records the object type of the exception's template rather than the declaration name.
	 */
	private List<String> getExceptions(StepDeclaration step) {
		List<String> exs = new ArrayList<String>();
		if(step == null) return exs;
		
		for(InterfaceDeclaration decl : step.getDeclarations()) {
			if(decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.EXCEPTION)
				exs.add(decl.getTemplate().getObjectType());
		}			
			
		return exs;
	}
	
	private List<String> getChannels(StepDeclaration step) {
		List<String> chans = new ArrayList<String>();
		if(step == null) return chans;
		
		for(InterfaceDeclaration decl : step.getDeclarations()) {
			if(decl.getDeclarationKind() == InterfaceDeclaration.DeclarationKind.CHANNEL)
				chans.add(decl.getName());
		}
			
		return chans;
	}

	private StepDeclaration getTargetStep(Connector connector) {
		if(connector == null)
			return null;
		Step s = connector.getTarget();
		if(s == null)
			return null;
		if(s instanceof StepDeclaration)
			return (StepDeclaration)s;
		else 
			return null;
	}
	
	/**
	 * Clears the indexes first, so a read failure leaves whatever was collected before it. The
	 * snapshot and providers are still refreshed after an IOException, so checkReload does not
	 * retry the same info.
	 */
	public void deriveFrom(LJProcessFileInfo info) {
		stepNames_.clear();
		parameterNames_.clear();
		exceptionNames_.clear();
		channelNames_.clear();
		stepMap_.clear();
		this.srcProcessInfo_ = info;
		
		File f = new File(info.getProcessFileName());
		try {
			JulFile julFile = new JarJulFile(f);
			// Only top-level process fragments that are declarations serve as roots; everything
			// else is reached through collect.
			for (Module m : julFile.getPath()) {
				for (Step step : m.getProcessFragments()) {
					if (step instanceof StepDeclaration) {
						collect((StepDeclaration) step);
					}
				}
			}
			setValid(true);
		} catch (IOException e) {
			// Could not successfully read process file
			setValid(false);
		}
		baseProcessInfo_ = new LJProcessFileInfo();
		baseProcessInfo_.copy(info);
		stepNameProvider_ = new StepNameContentProposalProvider(getStepNames());
		exceptionNameProvider_ = new ExceptionNameContentProposalProvider(getExceptionNames());
		artifactNameProvider_ = new DefaultContentProposalProvider(getParameterNames());		
		channelNameProvider_ = new DefaultContentProposalProvider(getChannelNames());
	}
	
	/**
	 * Scans only the project's own directory, not its subfolders, for files ending in .ljx.
	 */
	public void deriveFrom(LJProcessProjectInfoUnresolved info) {
		stepNames_.clear();
		parameterNames_.clear();
		exceptionNames_.clear();
		channelNames_.clear();
		stepMap_.clear();
		this.srcProcessInfo_ = info;
		
		try {
			PersistentStoreInterface ps = FactoryFactory.createPersistentStoreInterface();
			IProject project = ResourcesPlugin.getWorkspace().getRoot()
					.getProject(info.getLJProjectName());
			String processPath = project.getLocationURI().getPath();
			File p = new File(processPath);
			// This early return skips the snapshot and provider refresh at the end, so those keep
			// their values from the previous derive.
			if (!p.isDirectory()) {
				setValid(false);
				return;
			}

			// Every module is retrieved before any step is collected. One unreadable file,
			// rethrown unchecked and caught below, therefore leaves the indexes empty and the
			// provider invalid.
			List<Module> modules = new ArrayList<Module>();
			for (File f : p.listFiles()) {
				if (!f.getName().endsWith(".ljx")) {
					continue;
				}
				URI uri = f.toURI();
				try {
					Module m = ps.retrieve(uri);
					modules.add(m);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			for (Module m : modules) {
				for (Step step : m.getProcessFragments()) {
					if (step instanceof StepDeclaration) {
						collect((StepDeclaration) step);
					}
				}
			}
			setValid(true);
		} catch(Exception e) {
			// Could not successfully parse project
			setValid(false);
		}
		baseProcessInfo_ = new LJProcessProjectInfoUnresolved();
		baseProcessInfo_.copy(info);
		stepNameProvider_ = new StepNameContentProposalProvider(getStepNames());
		exceptionNameProvider_ = new ExceptionNameContentProposalProvider(getExceptionNames());
		artifactNameProvider_ = new DefaultContentProposalProvider(getParameterNames());		
		channelNameProvider_ = new DefaultContentProposalProvider(getChannelNames());
	}

}
