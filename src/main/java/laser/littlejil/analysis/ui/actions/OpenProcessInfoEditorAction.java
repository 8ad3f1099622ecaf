/*
 * Action that opens the single selected ProcessInfoHolder in the process info editor. isEnabled
 * caches the selected holder in processInfoHolder_ when the selection qualifies, and run checks
 * isEnabled again before opening, so it uses the holder from the current selection.
 */
package laser.littlejil.analysis.ui.actions;

import laser.littlejil.analysis.ui.editors.ProcessInfoEditorInput;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenProcessInfoEditorAction extends Action{
    
    /**
     * Written only by isEnabled; run reads it only right after isEnabled has returned true.
     */
    private ProcessInfoHolder processInfoHolder_;
    private TreeViewer viewer_;

    public OpenProcessInfoEditorAction(TreeViewer viewer) {

        super("Open"); //$NON-NLS-1$
        viewer_ = viewer;

    }

    public void run() {
        try {
            if (isEnabled()) {
                IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();

                // Unlike the FTA setting action, there is no loading step; the holder is wrapped
                // as it is, and true activates the editor.
                page
						.openEditor(
								new ProcessInfoEditorInput(processInfoHolder_),
								"laser.littlejil.analysis.ui.ProcessInfoEditor", true); //$NON-NLS-1$
            }
        } catch (PartInitException e) {
            MessageDialog.openError(null, "Unable to open editor",
                    e.getMessage());
        }
    }

    /**
     * True only when exactly one ProcessInfoHolder is selected, which is then stored for run.
     */
    public boolean isEnabled() {
        
        ISelection selection = viewer_.getSelection();
        if (selection != null && !selection.isEmpty()) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            if (sSelection.size() != 1) {
                return false;
            }

            Object element = sSelection.getFirstElement();
            if (element instanceof ProcessInfoHolder) {
                processInfoHolder_ = (ProcessInfoHolder) element;
                return true;
            }
        }

        return false;
    }

}
