/*
 * Action that opens the single selected FTA setting in the FTA setting editor, loading the setting
 * first if it has not been loaded yet. isEnabled both tests the selection and caches the selected
 * holder in a field, and run calls isEnabled again before using that field, so the holder matches
 * the current selection.
 */
package laser.littlejil.analysis.ui.actions;

import laser.littlejil.analysis.ui.editors.FTASettingEditorInput;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenFTASettingEditorAction extends Action{
    
    private TreeViewer viewer_;
    
    /**
     * Set only as a side effect of isEnabled; it keeps the last qualifying holder even after the
     * selection changes.
     */
    private LJFTASettingHolder ftaSettingHolder_;
	
	public OpenFTASettingEditorAction(TreeViewer viewer) {
        super("Open"); //$NON-NLS-1$
        viewer_ = viewer;
    }

    public void run() {
        try {
            if (isEnabled()) {
                IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();

                // The setting is loaded lazily, only when it is opened.
                if (!ftaSettingHolder_.isLoaded()) {
                	ftaSettingHolder_.load();
                }

                // The final true activates the editor; when an editor is already open on an equal
                // input, the workbench brings it forward instead of opening another.
                page
                        .openEditor(
                                new FTASettingEditorInput(ftaSettingHolder_),
                                "laser.littlejil.analysis.ui.FTASettingEditor", true); //$NON-NLS-1$
            }
        } catch (PartInitException e) {
            MessageDialog.openError(null, "Unable to open editor",
                    e.getMessage());
        }
    }

    /**
     * Returns true only for exactly one selected LJFTASettingHolder, and in that case also records
     * it for run.
     */
    public boolean isEnabled() {
        
        ISelection selection = viewer_.getSelection();
        if (selection != null && !selection.isEmpty()) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            if (sSelection.size() != 1) {
                return false;
            }

            Object element = sSelection.getFirstElement();
            if (element instanceof LJFTASettingHolder) {
                ftaSettingHolder_ = (LJFTASettingHolder) element;
                return true;
            }
        }

        return false;
    }
}
