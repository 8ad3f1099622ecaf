package laser.littlejil.analysis.ui.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * One instance per project name, obtained through getAnalysisProject. It holds the process info
 * and the analysis settings of one kind read from the project.
 */
public class LJAnalysisProject {
	private IProject project_;
	private ProcessInfoHolder processInfoHolder_;
	private LJAnalysisSettingList settings_; // holds a list of LJAnalysisSettingHolder objects
	private LJAnalysisType type_;	// the type of project (FSV or FTA)
	private boolean loaded_;	// indicates whether the project has been loaded
	
	/**
	 * Keyed by project name, so a later project with the same name gets the cached instance.
	 */
	private static Map<String, LJAnalysisProject> cache_ = new HashMap<String, LJAnalysisProject>();

	private static final String PROCESS_INFO_FILE_NAME = ".process"; //$NON-NLS-1$
	
	/**
	 * Loading runs here, so the getters below normally find loaded_ already set.
	 */
	private LJAnalysisProject(IProject project) {
		project_ = project;
		loaded_ = false;
		load(project_);
	}
	
	/**
	 * If this LJAnalysisProject object is in the cache, then return it.
	 * Otherwise, create a new LJAnalysisProject object from the given 
	 * project, store it in the cache and return it.
	 *  
	 * @param prj
	 * @return LJAnalysisProject
	 */
	public static LJAnalysisProject getAnalysisProject(IProject prj) {
		LJAnalysisProject p = cache_.get(prj.getName());
		if (p == null) {
			p = new LJAnalysisProject(prj);
			cache_.put(prj.getName(), p);
		}
		return p;
	}
	
	/**
	 * Returns the process information holder object.
	 * 
	 * @return ProcessInfoHolder object which contain the variant and choice values
	 * for a Little-JIL process.
	 */
	public ProcessInfoHolder getProcessInfoHolder() {
		if (!loaded_) {
			load(project_);
		}
		
		return processInfoHolder_;
	}
	
	/**
	 * Sets the ProcessInfo property of this Little-JIL project with the 
	 * given ProcessInfo object.
	 * 
	 * @param processInfo
	 */
	public void setProcessInfoHolder(ProcessInfoHolder processInfo) {
		if (!loaded_) {
			load(project_);
		}
		
		processInfoHolder_ = processInfo;
	}

	/**
	 * Returns a list of settings for the various analysis types (FTA or FSV)
	 * associated with this project, loading the project first if needed.
	 * 
	 * @return all analysis settings for this project, if any exist.
	 */
	public LJAnalysisSettingList getSettings() {
		if (!loaded_) {
			load(project_);
		}
		
		return settings_;
	}

	/**
	 * Loads analysis settings for all analysis types for the given Little-JIL
	 * project.
	 * 
	 * @param project the Little-JIL project
	 */
	private void load(IProject project) {
		// Load process info.
		processInfoHolder_ = new ProcessInfoHolder();
		IFile file = project.getFile(PROCESS_INFO_FILE_NAME);
		processInfoHolder_.load(file.getLocation().toString());
		processInfoHolder_.setAnalysisProject(this);
		
		// Determine the current analysis type for display.
		String typeName = "";
		try {
			typeName = project.getDescription().getComment();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// An empty comment or one naming FSV selects verification. Any other text, including an
		// unknown name, selects FTA.
		if (typeName.equals("") || LJAnalysisType.getKindByName(typeName)==LJAnalysisType.FSV) {
			settings_ = new LJVerificationSettingList();
			type_ = LJAnalysisType.FSV;
		}
		else {
			settings_ = new LJFTASettingList();
			type_ = LJAnalysisType.FTA;
		}
		// Set before load so that holders added during load can reach this project through their
		// parent list.
		settings_.setAnalysisProject(this);
		settings_.load(project);
		// Set only after everything above has succeeded.
		loaded_ = true;
	}
	
	/**
	 * Returns the Little-JIL project this object represents.
	 * @return this object's associated Little-JIL project.
	 */
	public IProject getProject() {
		return project_;
	}
	
	/**
	 * Returns the type of project this object represents.
	 * @return the type of project which may be LJAnalysisType.FSV, LJAnalysisType.FTA or 
	 * possibly other values defined in the LJAnalysisType class.
	 */
	public LJAnalysisType getType() {
		if (!loaded_) {
			load(project_);
		}
		return type_;
	}
	
	/**
	 * Perform a save operation on all remaining analysis settings and process information
	 * which correspond to this object's Little-JIL project.
	 * 
	 * @throws IOException if an I/O problem occurs
	 */
	public void save() throws IOException {
		// Process info is saved before the settings. An exception at any step stops the remaining
		// saves.
		processInfoHolder_.save();
		Iterator<LJAnalysisSettingHolder> iterator = settings_.iterator();
		while (iterator.hasNext()) {
			LJAnalysisSettingHolder s = iterator.next();
			s.save();
		}
	}
}
