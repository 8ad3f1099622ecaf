package laser.littlejil.analysis.ui.navigator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 *
 * Filter out the temporary file inside project folder
 *
 */
public class TempFileFilter extends ViewerFilter{


	// Hide folders with the "tmp" extension and the temporary analysis
	// files (".veri" and ".fta") in the project.
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {

		if (element instanceof IFolder) {

			IFolder folder = (IFolder)element;
			// Folders without an extension are always shown. Checking for null first keeps equals
			// from being called on null.
			if (folder.getFileExtension() == null) {
				return true;
			} else if (folder.getFileExtension().equals("tmp")) {
				return false;
			}

		} else if (element instanceof IFile) {

			IFile file = (IFile)element;
			if (file.getFileExtension() == null) {
				return true;
			} else if (file.getFileExtension().equals("veri")) {
				return false;
			} else if (file.getFileExtension().equals("fta")) {
				return false;
			}
		}

		// Anything not matched above stays visible, including other resource types and other
		// extensions.
		return true;
	}

}
