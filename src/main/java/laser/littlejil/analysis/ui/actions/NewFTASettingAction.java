/*
 * Action that adds a new FTA setting to the selected FTA setting list and opens it in the FTA
 * setting editor. run picks a free default name, appends the new holder to the list, names it,
 * refreshes the tree, selects the new entry and opens the editor; a PartInitException is shown in
 * an error dialog. isEnabled makes the action available only when exactly one LJFTASettingList is
 * selected.
 */
package laser.littlejil.analysis.ui.actions;

import laser.littlejil.analysis.ui.editors.FTASettingEditorInput;
import laser.littlejil.analysis.ui.model.LJAnalysisSettingHolder;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;
import laser.littlejil.analysis.ui.model.LJFTASettingList;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class NewFTASettingAction extends Action {

    /**
     * The tree the action reads its selection from and refreshes after adding.
     */
    private TreeViewer viewer_ = null;
    
    public NewFTASettingAction(TreeViewer viewer) {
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
            if (element instanceof LJFTASettingList) {
                LJFTASettingList settingList = (LJFTASettingList) element;
                
                LJFTASettingHolder newSetting = new LJFTASettingHolder();
                // The name is chosen before the holder is added, so the search runs only over the
                // settings already in the list.
                String name = getSuggestName(settingList);
                settingList.add(newSetting);
                newSetting.setName(name);
                viewer_.refresh();
                // The tree is refreshed first so the new holder is present in it and can be
                // selected.
                viewer_.setSelection(new StructuredSelection(newSetting));
                PlatformUI
                        .getWorkbench()
                        .getActiveWorkbenchWindow()
                        .getActivePage()
                        .openEditor(new FTASettingEditorInput(newSetting),
                                "laser.littlejil.analysis.ui.FTASettingEditor"); //$NON-NLS-1$
            }

        } catch (PartInitException e) {
            MessageDialog.openError(null, "Unable to open editor",
                    e.getMessage());
        }
    }    
    
    /**
     * Tries New_Setting, then New_Setting(1), New_Setting(2) and so on, returning the first name
     * getHolder does not find; if New_Setting and New_Setting(1) already exist, New_Setting(2) is
     * returned.
     */
    private String getSuggestName(LJFTASettingList p)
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
     * True only for exactly one selected LJFTASettingList, matching the checks run makes.
     */
    public boolean isEnabled() {
        
        ISelection selection = viewer_.getSelection();
        if (!selection.isEmpty()) {
            IStructuredSelection sSelection = (IStructuredSelection) selection;
            if (sSelection.size() != 1) {
                return false;
            }

            Object element = sSelection.getFirstElement();
            if (element instanceof LJFTASettingList) {
                return true;
            }
        }
        
        return false;
    }
}
