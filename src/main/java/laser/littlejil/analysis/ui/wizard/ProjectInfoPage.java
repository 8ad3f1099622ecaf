/*
 * Wizard page that collects the new project's name and analysis type. Each edit of the name reruns
 * validation, which shows an error and blocks completion while the name is empty or already names
 * a folder or project in the workspace root. The type combo is read-only and filled from the
 * LJAnalysisType values. The wizard reads the results through getProjectName and through
 * getAnalysisType, which maps the combo text back to the enum.
 */
package laser.littlejil.analysis.ui.wizard;

import laser.littlejil.analysis.ui.model.LJAnalysisType;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The "New" wizard page allows user to enter project information
 *
 */
public class ProjectInfoPage extends WizardPage {

	/**
	 * Created in createControl, so getProjectName and getAnalysisType work only after the page's
	 * controls exist.
	 */
	private Text projectName_;
	private Combo analysisType;

	public ProjectInfoPage() {
		super("Little-JIL Process Analysis Project");
		setTitle("Analysis Project Information");
	}

	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);

		// Two columns: a label on the left and its input field on the right.
		GridLayout layout = new GridLayout(2, false);

		container.setLayout(layout);

		// +--------------------------------+
		// | Project Name: |_______________ |
		// +--------------------------------+

		Label label = new Label(container, SWT.LEFT);
		label.setText("&Project Name:");

		projectName_ = new Text(container, SWT.SINGLE | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		projectName_.setLayoutData(gridData);
		// Revalidates on every keystroke, so the error message and completion state always match
		// the current text.
		projectName_.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		// +--------------------------------+
		// | Analysis Type: |_______________ |
		// +--------------------------------+

		label = new Label(container, SWT.LEFT);
		label.setText("&Analysis Type:");

		// READ_ONLY keeps the combo text to one of the listed type names.
		analysisType = new Combo(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		for (LJAnalysisType type : LJAnalysisType.values()){
			analysisType.add(type.toString());
		}
		// The first enum value is preselected, so getAnalysisType returns a type even if the user
		// never touches the combo.
		analysisType.select(0);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.grabExcessHorizontalSpace = true;
		analysisType.setLayoutData(gridData);

		// Initial validation makes the page start incomplete, showing the empty-name error.
		dialogChanged();
		setControl(container);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// The page is complete exactly when there is no error message.
		setPageComplete(message == null);
	}

	private void dialogChanged() {

		String projectName = getProjectName();

		// Only an exactly empty name is caught here; a name of spaces passes this check.
		if ( projectName.equals("") ) {
			updateStatus("Project name must be specified");
			return;
		}

		/* Check if the specified project name has been used */
		IResource container = ResourcesPlugin.getWorkspace().getRoot()
						.findMember(new Path(projectName));
		// The bit mask accepts either resource type; for example, an existing project "Foo" blocks
		// the name "Foo".
		if ((container != null) && ((container.getType() & (IResource.FOLDER | IResource.PROJECT)) != 0)) {
			updateStatus("Project name \"" + projectName + "\" has been used");
			return;
		}

		// Clears the error and marks the page complete.
		updateStatus(null);
	}

	public String getProjectName() {
		return projectName_.getText();
	}

	public LJAnalysisType getAnalysisType(){

		// Maps the displayed text back through getKindByName, which relies on each type's toString
		// matching a name getKindByName accepts.
		return LJAnalysisType.getKindByName(analysisType.getText());
	}

}
