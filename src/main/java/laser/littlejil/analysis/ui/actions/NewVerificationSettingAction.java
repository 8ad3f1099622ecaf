/*
 * Action that creates a verification setting inside the selected verification setting list and
 * opens it in the verification setting editor. run chooses an unused default name, adds the new
 * holder, names it, refreshes and selects it in the tree, then opens the editor; if the editor
 * cannot be created, the PartInitException message appears in an error dialog. isEnabled offers
 * the action only when exactly one LJVerificationSettingList is selected.
 */
package laser.littlejil.analysis.ui.actions;

import laser.littlejil.analysis.ui.editors.VerificationSettingEditorInput;
import laser.littlejil.analysis.ui.model.LJAnalysisSettingHolder;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.ui.model.LJVerificationSettingList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class NewVerificationSettingAction extends Action {

    /**
     * Source of the selection and the tree refreshed once the setting is added.
     */
    private TreeViewer viewer_ = null;
    
    public NewVerificationSettingAction(TreeViewer viewer) {
        super();

        setText("New Setting");
        
        viewer_ = viewer;

    }

    public void run() {
        try {

            ISelection selection = viewer_.getSelection();

            if (selection.isEmpty()) {
                return;
            }
            
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            
            if (sSelection.size() != 1) {
                return;
            }
            
            Object element = sSelection.getFirstElement();
            if (element instanceof LJVerificationSettingList) {
                LJVerificationSettingList settingList = (LJVerificationSettingList) element;
                
                LJVerificationSettingHolder newSetting = new LJVerificationSettingHolder();
                // Choosing the name before adding the holder keeps the new, unnamed holder out of
                // the name search.
                String name = getSuggestName(settingList);
                settingList.add(newSetting);
                newSetting.setName(name);
                viewer_.refresh();
                // Refreshing before selecting makes sure the tree already contains the new holder.
                viewer_.setSelection(new StructuredSelection(newSetting));
                PlatformUI
                        .getWorkbench()
                        .getActiveWorkbenchWindow()
                        .getActivePage()
                        .openEditor(new VerificationSettingEditorInput(newSetting),
                                "laser.littlejil.analysis.ui.VerifcationSettingEditor"); //$NON-NLS-1$
            }

        } catch (PartInitException e) {
            MessageDialog.openError(null, "Unable to open editor",
                    e.getMessage());
        }
    }    
    
    /**
     * Searches New_Setting, New_Setting(1), New_Setting(2), ... and returns the first name
     * getHolder finds no holder for; with only New_Setting taken, New_Setting(1) is returned.
     */
    private String getSuggestName(LJVerificationSettingList p)
    {
    	String name="New_Setting";
    	LJAnalysisSettingHolder h=p.getHolder(name);
		for (int i=1;h!=null;i++)
		{
			name="New_Setting("+i+")";
			h=p.getHolder(name);
		}
		return name;
    }

    /**
     * Mirrors run: true only when the single selected element is an LJVerificationSettingList.
     */
    public boolean isEnabled() {
        
        ISelection selection = viewer_.getSelection();
        if (!selection.isEmpty()) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            if (sSelection.size() != 1) {
                return false;
            }

            Object element = sSelection.getFirstElement();
            if (element instanceof LJVerificationSettingList) {
                return true;
            }
        }

        return false;
    }
}
