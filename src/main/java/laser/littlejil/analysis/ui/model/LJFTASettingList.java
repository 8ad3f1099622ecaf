package laser.littlejil.analysis.ui.model;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class LJFTASettingList extends LJAnalysisSettingList {

	/**
	 * Loads all current fault tree analysis settings in the given project
	 * 
	 * @param project the Little-JIL project these analysis settings represent
	 */
	@Override
	public void load(IProject project) {
		try {
			LJFTASettingHolder newSetting;
			// Only direct members of the project are scanned; files in subfolders are ignored.
			for (IResource r : project.members()) {
				if (r instanceof IFile) {
					IFile f = (IFile)r;
					// files without an extension are skipped
					if (LJFTASettingHolder.CONFIG_FILE_EXT.equals(f.getFileExtension())) {
						// Holders are created unloaded; their contents are read only when load()
						// is called on each one.
						newSetting = new LJFTASettingHolder();
						this.add(newSetting);
						newSetting.setSourceFileName(f.getName());
					}
				}
			}
		} catch (CoreException e) {
			// A CoreException keeps whatever holders were added before it.
			e.printStackTrace();
		}
	}
}
