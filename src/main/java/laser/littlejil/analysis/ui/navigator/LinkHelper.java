/*
 * Links navigator selection with editors. activateEditor opens the matching editor for a selected
 * process information holder or verification setting. findSelection maps those editors' inputs
 * back to the model object they were opened for, so the navigator can select it. Other element and
 * input types are ignored in both directions.
 */
package laser.littlejil.analysis.ui.navigator;

import laser.littlejil.analysis.ui.editors.ProcessInfoEditorInput;
import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.ILinkHelper;

/**
 *
 * LinkHelper of {@link org.eclipse.ui.navigator.CommonNavigator}
 *
 */
public class LinkHelper implements ILinkHelper {

	@Override
	public void activateEditor(IWorkbenchPage page, IStructuredSelection selection) {

		// Only the first element of a multi-selection is considered.
		Object sel = selection.getFirstElement();
		if (sel instanceof ProcessInfoHolder) {
			ProcessInfoHolder processInfoHolder = (ProcessInfoHolder)sel;

			try {
				// Whether an already open editor is brought forward instead of a new one being
				// opened depends on how the editor input defines equality.
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

				// The editor ID must match the ID under which the process information editor is
				// registered.
				activePage.openEditor(
								new ProcessInfoEditorInput(processInfoHolder),
								"laser.littlejil.analysis.ui.ProcessInfoEditor", true);

			} catch (PartInitException e) {
				// Open failures are reported in an error dialog with no parent shell rather than
				// propagated to the caller.
				MessageDialog.openError(null, "Unable to open editor", e.getMessage());
			}

		} else if (sel instanceof LJVerificationSettingHolder) {
			LJVerificationSettingHolder veriSettingHolder = (LJVerificationSettingHolder)sel;

			try {
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

				// The ID string must match the registered editor ID character for character.
				activePage.openEditor(
								new VerificationSettingEditorInput(veriSettingHolder),
								"laser.littlejil.analysis.ui.VerifcationSettingEditor", true);

			} catch (PartInitException e) {
				MessageDialog.openError(null, "Unable to open editor", e.getMessage());
			}
		}

	}

	@Override
	public IStructuredSelection findSelection(IEditorInput anInput) {

		if (anInput instanceof ProcessInfoEditorInput) {
			ProcessInfoEditorInput inp = (ProcessInfoEditorInput)anInput;
			// The selection holds the model object the editor was opened for, so the navigator can
			// reveal that node.
			return new StructuredSelection(inp.getProcessInfo());
		} else if (anInput instanceof VerificationSettingEditorInput){
			VerificationSettingEditorInput inp = (VerificationSettingEditorInput)anInput;
			return new StructuredSelection(inp.getVerificationSetting());
		}

		// Null for any other input means no navigator element is linked.
		return null;
	}

}
