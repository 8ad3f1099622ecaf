/*
 * Eclipse action that opens an editor for the one verification-setting holder selected in a tree
 * viewer. isEnabled checks the viewer's current selection and, when it returns true, stores the
 * selected holder in a field. run calls isEnabled first, so the holder it loads (if needed) and
 * passes to the editor is the one selected at that moment.
 */
package laser.littlejil.analysis.ui.actions;

import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenVerificationSettingEditorAction extends Action {

	private TreeViewer viewer_;
	private LJVerificationSettingHolder veriSettingHolder_;
	
	public OpenVerificationSettingEditorAction(TreeViewer viewer) {
		super("Open");
		this.viewer_ = viewer;
	}

	@Override
	public void run() {
		try {
			if (this.isEnabled()) {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// The holder is loaded before the editor input is built, so the editor input wraps
				// a loaded holder.
				if (!this.veriSettingHolder_.isLoaded())
					this.veriSettingHolder_.load();
				page.openEditor(new VerificationSettingEditorInput(this.veriSettingHolder_), "laser.littlejil.analysis.ui.VerifcationSettingEditor", true);
			}
		} catch (PartInitException e) {
			// Only PartInitException from opening the editor is caught here, and it is shown in an
			// error dialog with a null parent shell.
			MessageDialog.openError(null, "Unable to open editor", e.getMessage());
		}
	}

	@Override
	public boolean isEnabled() {
		ISelection selection = viewer_.getSelection();
		if (selection != null && !selection.isEmpty()) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			// A selection of two or more elements disables the action, even when every element is
			// a holder.
			if (sSelection.size() != 1) {
				return false;
			}
			Object element = sSelection.getFirstElement();
			if (element instanceof LJVerificationSettingHolder) {
				// This assignment is what run relies on, so calling isEnabled also changes which
				// holder run opens.
				veriSettingHolder_ = (LJVerificationSettingHolder) element;
				return true;
			}
		}
		return false;
	}
}
