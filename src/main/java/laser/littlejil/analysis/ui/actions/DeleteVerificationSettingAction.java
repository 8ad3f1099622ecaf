/*
 * Context-menu action that deletes one selected verification setting once the user confirms. run
 * closes any editor showing the setting without saving, takes the setting out of its parent list,
 * calls delete on it, refreshes the tree and selects the setting that moved into its place, the
 * one before it, or the list when it is empty. isEnabled repeats the selection test, so the menu
 * shows Delete only for a single verification setting.
 */
package laser.littlejil.analysis.ui.actions;

import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.LJAnalysisSettingList;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class DeleteVerificationSettingAction extends Action {

	/**
	 * Gives the selection to act on and the shell that parents the confirmation dialog.
	 */
	private TreeViewer viewer_;

	public DeleteVerificationSettingAction(TreeViewer viewer) {
		super();
		setText("Delete");

		viewer_ = viewer;
	}

	public void run() {
		
		ISelection selection = viewer_.getSelection();
		if (!selection.isEmpty()) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			// Only a single selected element can be deleted; larger selections do nothing.
			if (sSelection.size() != 1) {
				return;
			}

			Object element = sSelection.getFirstElement();
			if (element instanceof LJVerificationSettingHolder) {
				LJVerificationSettingHolder setting = (LJVerificationSettingHolder) element;

				// Confirm deletion
				MessageDialog dialog = new MessageDialog(viewer_.getTree().getShell(), "Confirm Verification Setting Delete", null,
						"Are you sure you want to delete the setting \"" + setting.getName() + "\"?",
						MessageDialog.QUESTION, new String[] {"Yes", "No"}, 0);
				// Only "Yes" (button index 0) deletes; "No" and a closed dialog cancel.
				if (dialog.open() != 0) {
					return;
				}

				// The index is read before the editor closes (closing a never-saved setting with
				// unsaved edits drops it from the list) and before removal, so a neighbour can be
				// chosen afterwards.
				LJAnalysisSettingList settingList = setting.getParent();
				int idx = settingList.indexOf(setting);

				// Close editor if is opened.
				IWorkbenchPage activePage = PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = activePage
						.findEditor(new VerificationSettingEditorInput(setting));
				// false skips the save prompt, so unsaved edits to the setting are lost with it.
				activePage.closeEditor(editor, false);

				// Update model and view
				settingList.remove(setting);
				setting.delete();
				viewer_.refresh();

				// Update selection
				ISelection newSelection = null;
				// For settings x, y, z: deleting x (idx 0) leaves y, z and selects y; deleting z
				// (idx 2) leaves x, y and selects y at index 1; removing the last remaining
				// setting selects the list itself.
				if (idx < settingList.size()) {
					newSelection = new StructuredSelection(settingList.get(idx));
				} else if (idx > 0) {
					newSelection = new StructuredSelection(settingList.get(idx - 1));
				} else {
					newSelection = new StructuredSelection(settingList);
				}
				viewer_.setSelection(newSelection);
			}
		}
	}

	/**
	 * Same checks as run: true only when exactly one LJVerificationSettingHolder is selected.
	 */
	public boolean isEnabled() {
		
		ISelection selection = viewer_.getSelection();
		if (!selection.isEmpty()) {
			IStructuredSelection sSelection = (IStructuredSelection) selection;
			if (sSelection.size() != 1) {
				return false;
			}

			Object element = sSelection.getFirstElement();
			if (element instanceof LJVerificationSettingHolder) {
				return true;
			}
		}

		return false;
	}
}
