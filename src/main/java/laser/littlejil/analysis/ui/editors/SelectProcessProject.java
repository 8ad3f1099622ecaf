/*
 * Edits the process-project part of a process setting: three text fields hold a Little-JIL project
 * name, a module name and a root step name, and each field has a Browse button that opens a list
 * dialog. The choices form a chain: the module list comes from the project whose name is in the
 * project field, and the step list comes from the module whose name is in the module field. Every
 * text change is copied into the shared LJProcessProjectInfoUnresolved, marks the container editor
 * dirty and re-validates. createControl must run before setProcessProjectInfo, reset or
 * setEnabled, because those touch the widgets it builds.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.ui.model.LJProcessProjectInfoUnresolved;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.eclipse.project.LittleJilProject;
import laser.littlejil.eclipse.project.ModelManager;
import laser.littlejil.eclipse.project.ModuleFile;
import laser.lj.ast.structure.Module;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ListDialog;

public class SelectProcessProject {
	// //////////////////////////////////////////////////////////////////
	// data member
	private LJProcessProjectInfoUnresolved procInfo_;
	private Text projectName_;
	private Text moduleName_;
	private Text rootStepName_;
	/**
	 * Each of the three Browse buttons is assigned here in turn, so after createControl this holds
	 * the root step button.
	 */
	private Button browseButton_;
	// //////////////////////////////////////////////////////////////////
	// container editor in order to set dirty flag.
	private EditorPartWithHeader containerEditor_;
	private Composite control_;

	/**
	 * The container receives the dirty flag and the validation messages.
	 */
	public SelectProcessProject(EditorPartWithHeader container) {
		containerEditor_ = container;
	}

	// //////////////////////////////////////////////////////////////////
	// set the process info.
	public void setProcessProjectInfo(ProcessInfoHolder processInfoHolder) {
		// A holder with no info, or with file-based info, gets a fresh unresolved project info, so
		// the cast below only meets the kinds this check lets through.
		if (processInfoHolder.getProcessInfo() == null
				|| processInfoHolder.getProcessInfo() instanceof LJProcessFileInfo) {
			processInfoHolder
					.setProcessInfo(new LJProcessProjectInfoUnresolved());
		}
		procInfo_ = (LJProcessProjectInfoUnresolved) processInfoHolder
				.getProcessInfo();
		// setText fires each field's modify listener, which copies the same value back into
		// procInfo_, marks the editor dirty and validates. procInfo_ must therefore be assigned
		// first.
		projectName_.setText(procInfo_.getLJProjectName());
		moduleName_.setText(procInfo_.getModuleName());
		rootStepName_.setText(procInfo_.getRootStepName());
	}

	// //////////////////////////////////////////////////////////////////
	// set dirty flag in the container editor.
	private void setDirty() {
		containerEditor_.setDirty(true);
	}

	// //////////////////////////////////////////////////////////////////
	// create the UI control.
	public void createControl(Composite parent) {
		// Three columns per row: label, text field and Browse button.
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);

		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label label = new Label(composite, SWT.NONE);
		label.setText("&Little-JIL Project:");
		// Read-only, so the project name changes only through the Browse dialog,
		// setProcessProjectInfo or reset.
		projectName_ = new Text(composite, SWT.SINGLE | SWT.BORDER
				| SWT.READ_ONLY);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		projectName_.setLayoutData(gd);
		// Keeps procInfo_ in step with the field on every change, whether typed or set in code.
		projectName_.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				procInfo_.setLJProjectName(projectName_.getText());
				setDirty();
				validate();
			}
		});
		browseButton_ = new Button(composite, SWT.PUSH);
		browseButton_.setText("Browse...");
		browseButton_.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectLjProject();
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText("&Module:");
		moduleName_ = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		moduleName_.setLayoutData(gd);
		moduleName_.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				procInfo_.setModuleName(moduleName_.getText());
				setDirty();
				validate();
			}
		});
		browseButton_ = new Button(composite, SWT.PUSH);
		browseButton_.setText("Browse...");
		browseButton_.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectLjModule();
			}
		});

		label = new Label(composite, SWT.NONE);
		label.setText("&Root Step:");
		rootStepName_ = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		rootStepName_.setLayoutData(gd);
		rootStepName_.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				procInfo_.setRootStepName(rootStepName_.getText());
				setDirty();
				validate();
			}
		});
		browseButton_ = new Button(composite, SWT.PUSH);
		browseButton_.setText("Browse...");
		browseButton_.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectRootStep();
			}
		});

		control_ = composite;
	}

	// //////////////////////////////////////////////////////////////////
	// open select dialog to select Little-JIL project.
	private void selectLjProject() {
		// The label provider creates its icon when it is built and frees it in dispose, so each
		// dialog opening creates and releases its own image.
		ListDialog dialog = new ListDialog(control_.getShell());
		dialog.setTitle("Select a Little-JIL Project");
		dialog.setLabelProvider(new LabelProvider() {
			private Image projectImage = LJAnalysisPlugin.getImageDescriptor(
					"icons/project.gif").createImage();

			public Image getImage(Object element) {
				return projectImage;
			}

			public String getText(Object element) {
				return ((LittleJilProject) element).getName();
			}

			public void dispose() {
				super.dispose();
				if (projectImage != null)
					projectImage.dispose();
			}

		});
		dialog.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// Input is the project array given to setInput, so elements are shown as they are.
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		dialog.setInput(getLJProjects());
		if (dialog.open() == Dialog.OK) {
			Object[] result = dialog.getResult();
			// Only a single selection is taken. Setting the text fires the project field's modify
			// listener, which updates the model.
			if (result.length == 1) {
				LittleJilProject selectedProject = (LittleJilProject) result[0];
				projectName_.setText(selectedProject.getName());
			}
		}
	}

	// //////////////////////////////////////////////////////////////////
	// get a list of Little-JIL projects.
	private static LittleJilProject[] getLJProjects() {
		return ModelManager.getManager().getWorkspaceLJProjects();
	}

	// //////////////////////////////////////////////////////////////////
	// open select dialog to select Little-JIl module.
	private void selectLjModule() {
		ListDialog dialog = new ListDialog(control_.getShell());
		dialog.setTitle("Select a Little-JIL Module");
		dialog.setLabelProvider(new LabelProvider() {
			private Image moduleImage = LJAnalysisPlugin.getImageDescriptor(
					"icons/module.gif").createImage();

			public Image getImage(Object element) {
				return moduleImage;
			}

			public void dispose() {
				super.dispose();
				if (moduleImage != null)
					moduleImage.dispose();
			}

			public String getText(Object element) {
				ModuleFile mf = ModelManager
						.getModuleFileForModule((Module) element);
				return mf.getName();
			}

		});
		dialog.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		dialog.setInput(getModules());
		if (dialog.open() == Dialog.OK) {
			Object[] result = dialog.getResult();
			if (result.length == 1) {
				Module selectedModule = (Module) result[0];
				ModuleFile mf = ModelManager
						.getModuleFileForModule(selectedModule);
				moduleName_.setText(mf.getName());
			}
		}
	}

	// //////////////////////////////////////////////////////////////////
	// get the Little-JIl project the user have selected.
	private LittleJilProject getSelectedLJProject() {
		String prjName = projectName_.getText();
		LittleJilProject[] prjs = getLJProjects();
		for (LittleJilProject prj : prjs) {
			if (prj.getName().equals(prjName))
				return prj;
		}
		return null;
	}

	// //////////////////////////////////////////////////////////////////
	// get the Little-JIL module the user have selected.
	private Module getSelectedModule() {
		String moduleName = moduleName_.getText();
		// With no matching project, no module can match either. The project lookup is then done
		// again to get its modules.
		if (getSelectedLJProject() == null)
			return null;
		Iterator iterator = getSelectedLJProject().getModules().iterator();
		Module module;
		ModuleFile mf;
		while (iterator.hasNext()) {
			module = (Module) iterator.next();
			mf = ModelManager.getModuleFileForModule(module);
			// Modules are matched by the name of their module file, which is the same name
			// selectLjModule writes into the field.
			if (mf.getName().equals(moduleName))
				return module;
		}
		return null;
	}

	// //////////////////////////////////////////////////////////////////
	// get a list of modules accroding to the project name the user have
	// selected.
	private Object[] getModules() {
		List<Module> modules = null;
		LittleJilProject selectedPrj = getSelectedLJProject();
		// With no matching project the dialog gets an empty list rather than null.
		if (selectedPrj != null) {
			modules = selectedPrj.getModules();
		} else
			modules = new ArrayList<Module>();
		return modules.toArray();
	}

	// //////////////////////////////////////////////////////////////////
	// open select dialog to select root step.
	private void selectRootStep() {
		ListDialog dialog = new ListDialog(control_.getShell());
		dialog.setTitle("Select a Root Step");
		dialog.setLabelProvider(new LabelProvider() {
			private Image stepImage = LJAnalysisPlugin.getImageDescriptor(
					"icons/step.gif").createImage();

			public Image getImage(Object element) {
				return stepImage;
			}

			public void dispose() {
				super.dispose();
				if (stepImage != null)
					stepImage.dispose();
			}

		});
		dialog.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				return (Object[]) inputElement;
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		dialog.setInput(getExportedSteps());
		if (dialog.open() == Dialog.OK) {
			Object[] result = dialog.getResult();
			// Steps are the String names of exported process fragments, so the selection goes
			// straight into the field.
			if (result.length == 1)
				rootStepName_.setText((String) result[0]);
		}
	}

	// //////////////////////////////////////////////////////////////////
	// get a list of exported steps according to the module name the user have
	// selected.
	private Object[] getExportedSteps() {
		Set<String> eSteps = null;
		Module selectedModule = getSelectedModule();
		// With no resolvable module, for example because the project field was changed after a
		// module was picked, the step list is empty.
		if (selectedModule != null) {
			eSteps = selectedModule.getExportedProcessFragments();
		} else
			eSteps = new HashSet<String>();
		return eSteps.toArray();
	}

	// //////////////////////////////////////////////////////////////////
	// validate data and pass the result to the container editor.
	public void validate() {
		// Validates the whole model, not just the field that changed, and lets the container show
		// the result.
		ValidationResult ret = ModelValidator.validate(procInfo_);
		containerEditor_.setMessage(ret);
	}

	// //////////////////////////////////////////////////////////////////
	// set enable of all the UI component.
	public void setEnabled(boolean enabled) {
		control_.setEnabled(enabled);
		// Only direct children are toggled; they are the labels, text fields and buttons from
		// createControl.
		for (Control c : control_.getChildren()) {
			c.setEnabled(enabled);
		}
		if (enabled) {
			// Re-validation happens only on enable, so the container message reflects the current
			// data again.
			validate();
		}
	}

	// //////////////////////////////////////////////////////////////////
	// get the enable status of the whole control.
	public boolean isEnabled() {
		return control_.isEnabled();
	}

	// //////////////////////////////////////////////////////////////////
	// reset all the properties in UI.
	public void reset() {
		// Each cleared field's listener writes an empty string into procInfo_ and marks the editor
		// dirty.
		projectName_.setText("");
		moduleName_.setText("");
		rootStepName_.setText("");
	}
}
