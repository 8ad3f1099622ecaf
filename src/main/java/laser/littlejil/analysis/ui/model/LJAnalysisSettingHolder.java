package laser.littlejil.analysis.ui.model;

import laser.littlejil.analysis.translation.utils.NameUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Base for one named analysis setting. It is stored in a configuration file in the project, and
 * its output folder is named after the setting plus ".tmp".
 */
public abstract class LJAnalysisSettingHolder {
	
	private String settingName_;	// The analysis setting name (user specified)
	private String sourceFileName_;	// The name of the setting file containing the setting values
	private boolean loaded_ = false;	// indicates whether the analysis settings have been loaded
	private LJAnalysisSettingList parent_;	// The LJAnalysisSettingList this setting belongs to
	
	public static final String OUTPUT_DIR_EXT = "tmp"; //$NON-NLS-1$

	/**
	 * Returns the user specified name of this analysis setting.
	 * @return user specified name of this analysis setting.
	 */
	public String getName() {
		return settingName_;
	}

	/**
	 * Sets the user specified name of this analysis setting.
	 * @param settingName this setting's new user specified name.
	 */
	public void setName(String settingName) {
		settingName_ = settingName;
	}

	/**
	 * Returns the name of the setting configuration file this 
	 * analysis setting represents.
	 * @return the name of the configuration file.
	 */
	public String getSourceFileName() {
		return sourceFileName_;
	}

	/**
	 * Sets the name of this setting configuration file
	 * @param sourceFileName the new name of this setting's associated configuration file.
	 */
	public void setSourceFileName(String sourceFileName) {
		// This also overwrites the setting name with NameUtils.getBaseName of the file name.
		sourceFileName_ = sourceFileName;
		setName(NameUtils.getBaseName(sourceFileName_));
	}

	/**
	 * Returns whether the current analysis setting is loaded.
	 * @return whether the current analysis setting is loaded
	 */
	public boolean isLoaded() {
		return loaded_;
	}

	/**
	 * Sets whether the current analysis setting is loaded.
	 * @param loaded
	 */
	public void setLoaded(boolean loaded) {
		loaded_ = loaded;
	}

	/**
	 * Returns the LJAnalysisSettingList object this analysis 
	 * setting belongs to.
	 * @return the LJAnalysisSettingList object in which this setting is 
	 * a member
	 */
	public LJAnalysisSettingList getParent() {
		return parent_;
	}

	/**
	 * Associates this setting with a LJAnalysisSettingList object.
	 * @param analysisSettingList the containing LJAnalysisSettingList object.
	 */
	public void setParent(LJAnalysisSettingList analysisSettingList) {
		parent_ = analysisSettingList;
	}
	
	/**
	 * Method which must be implemented to load analysis setting for the
	 * particular analysis kind
	 */
	public abstract void load();
	
	/**
	 * Method which must be implemented to save analysis setting for the
	 * particular analysis kind
	 */
	public abstract void save();
	
    /**
     * Helper method which deletes the output directory of this setting
     * and its configuration file.
     */
	public void delete() {
		try {
			// Requires the parent list and its analysis project to be set.
			IProject project = getParent().getAnalysisProject().getProject();
			
			IFolder folder;
			if (getSourceFileName() != null) {
				// The folder name comes from the source file name, not getName(). It matches
				// getOutputDirShortName() only while the name is still derived from that file.
				String folderName = NameUtils.getBaseName(getSourceFileName()) + "." + OUTPUT_DIR_EXT;
				folder = project.getFolder(folderName);
				if (folder.exists()) {
					folder.delete(true, null);
				}
			}
			
			IFile file;
			if (getSourceFileName() != null) {
				file = project.getFile(getSourceFileName());
				// CoreExceptions from either deletion are printed, not rethrown, so callers never
				// see a failure.
				file.delete(true, null);
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Helper method which returns the name of the output directory of this setting.
	 * @return the setting name followed by OUTPUT_DIR_EXT
	 */
	public String getOutputDirShortName() {
		// For example, the name "run1" gives "run1.tmp".
		return (getName() + "." + OUTPUT_DIR_EXT);
	}
	
	/**
	 * Helper method which returns the full pathname of the output directory of this setting.
	 * @return the full pathname of the output directory within the project
	 */
	public String getOutputDirFullName() {
		// Absolute file-system path of that folder. getFile is used here only to build the path.
		IFile f =  getParent().getAnalysisProject().getProject()
		.getFile(getName()+"."+OUTPUT_DIR_EXT); //$NON-NLS-1$
		return f.getLocation().toString();
	}
}
