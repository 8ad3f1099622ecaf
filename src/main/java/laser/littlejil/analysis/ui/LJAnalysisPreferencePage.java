/*
 * Preference page with one file field for the dotty program, stored in the plug-in's preference
 * store under the key DOTTY; getDottyViewer reads that same key, so other code can find the
 * configured program.
 */
package laser.littlejil.analysis.ui;

import laser.littlejil.analysis.LJAnalysisPlugin;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class LJAnalysisPreferencePage extends FieldEditorPreferencePage implements
		IWorkbenchPreferencePage {

	public static final String DOTTY = "dotty";
	
	public LJAnalysisPreferencePage() {
		// GRID lays the field editor out as a label beside a file chooser.
		super(GRID);
        setPreferenceStore(
            LJAnalysisPlugin.getDefault().getPreferenceStore());
	}
	

	@Override
	protected void createFieldEditors() {
		FileFieldEditor ffe=new FileFieldEditor(DOTTY, "dotty program:", getFieldEditorParent());
		addField(ffe);
	}

	public void init(IWorkbench workbench) {
	}
	
    public static String getDottyViewer() {
        IPreferenceStore store =
            LJAnalysisPlugin.getDefault().getPreferenceStore();
        // Returns the store's default for the key when the user has set nothing.
        return store.getString(DOTTY);
    }
}
