/*
 * Provides an editor where the user chooses the Little-JIL process to verify for an analysis
 * project, either as a whole process project or as a single process file, backed by a
 * ProcessInfoHolder taken from the editor input. Two radio buttons switch between a
 * SelectProcessProject panel and a SelectProcessFiles panel; a panel is loaded from the holder
 * when it goes from disabled to enabled, and the holder's current info type decides which panel
 * starts active. Saving writes the holder and revalidates it, and marking the editor dirty
 * notifies global change listeners. A workspace listener closes the editor when its project is
 * about to be closed or deleted; dispose removes that listener and reloads the holder if changes
 * are unsaved.
 */
package laser.littlejil.analysis.ui.editors;

import java.io.IOException;

import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.LJProcessProjectInfoUnresolved;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class ProcessInfoEditor extends EditorPartWithHeader {

	public static final String ID = "laser.littlejil.analysis.ui.ProcessInfoEditor";
	
	private ProcessInfoHolder processInfoHolder_;
	private SelectProcessProject selectPrj_;
	private SelectProcessFiles selectFile_;
	private Button selectProjectButton_;
	private Button selectFileButton_;
	private Button saveButton_;
	private IResourceChangeListener listener_;
	/**
	 * Taken from the thread that constructs the editor; Display.getCurrent returns null off a UI
	 * thread, and the resource listener depends on this value to run close on the display's
	 * thread.
	 */
	private Display display_ = Display.getCurrent();
	
	
	
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// Any other input type is rejected before the site or input is set.
		if(!(input instanceof ProcessInfoEditorInput))
			throw new PartInitException("Invalid Input: Must be PropertySettingEditorInput");
		setSite(site);
		setInput(input);
		ProcessInfoEditorInput fInput = (ProcessInfoEditorInput)input;
		this.processInfoHolder_ = fInput.getProcessInfo();
	}
	
	public void createPartControl(Composite parent) {
		Composite box = createControl(parent);

		Composite container = new Composite(box, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		container.setLayoutData(gd);
		
		selectProjectButton_ = new Button(container, SWT.RADIO);
		selectProjectButton_.setText("Select Little-JIL Process Project");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		selectProjectButton_.setLayoutData(gd);
		selectProjectButton_.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Choosing the project panel disables the file panel; the project panel is
				// reloaded from the holder only if it was disabled, so clicking an already
				// selected radio keeps its edits.
				selectFile_.setEnabled(false);
				if(!selectPrj_.isEnabled()) {
					selectPrj_.setProcessProjectInfo(processInfoHolder_);
					selectPrj_.setEnabled(true);
				}
			}
		});
		
		// Each panel is created right after its radio button so it appears below it; the radio
		// listeners refer to fields assigned later, which is fine because they run only on a
		// click.
		selectPrj_ = new SelectProcessProject(this);
		selectPrj_.createControl(container);

		
		selectFileButton_ = new Button(container, SWT.RADIO);
		selectFileButton_.setSelection(false);
		selectFileButton_.setText("Select Little-JIL Process File");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		selectFileButton_.setLayoutData(gd);
		selectFileButton_.addSelectionListener(new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			selectPrj_.setEnabled(false);
			if(!selectFile_.isEnabled()){
				selectFile_.setProcessFileInfo(processInfoHolder_);
				selectFile_.setEnabled(true);
			}
		}
		});
		
		selectFile_ = new SelectProcessFiles(this);
		selectFile_.createControls(container);		

		Label separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData();
		gd.horizontalAlignment  = SWT.FILL;
		gd.verticalAlignment = SWT.BEGINNING;
		gd.heightHint = 1;
		separator.setLayoutData(gd);
		
		saveButton_ = new Button(container, SWT.PUSH);
		saveButton_.setSelection(false);
		saveButton_.setText("Save");
		gd = new GridData();
		gd.widthHint = 80;
		saveButton_.setLayoutData(gd);
		saveButton_.addSelectionListener(new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			// The Save button and the workbench share doSave; the null monitor means a failure is
			// reported only through the message.
			doSave(null);
		}
		});
		separator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		gd = new GridData();
		gd.horizontalAlignment  = SWT.FILL;
		gd.verticalAlignment = SWT.BEGINNING;
		gd.heightHint = 1;
		separator.setLayoutData(gd);

		// initInput needs both buttons and both panels to exist; setDirty(false) then disables
		// Save and fires no change event.
		initInput();
		this.setPartName("Process Information - " +processInfoHolder_.getAnalysisProject().getProject().getName());
		setHeaderTitle("Select Little-JIL Process to Verify");
		setDirty(false);
		finishCreateControl();
	}
	
	private void initInput() {
		// If the holder's info is neither type, no radio is selected and both panels keep the
		// enabled state they were created with.
		if(processInfoHolder_.getProcessInfo() instanceof LJProcessProjectInfoUnresolved) {
				selectProjectButton_.setSelection(true);
				selectFile_.setEnabled(false);
				selectPrj_.setProcessProjectInfo(processInfoHolder_);
				selectPrj_.setEnabled(true);
		} else if(processInfoHolder_.getProcessInfo() instanceof LJProcessFileInfo){
				selectFileButton_.setSelection(true);
				selectPrj_.setEnabled(false);
				selectFile_.setProcessFileInfo(processInfoHolder_);
				selectFile_.setEnabled(true);	
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Close this editor when its project is about to be closed or deleted
		listener_ = new IResourceChangeListener()
		{
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				// Only events that carry a project resource reach the checks below; all other
				// event types are ignored.
				if(event.getResource() instanceof IProject) {
					IProject project = (IProject)event.getResource();
					// Only events for this editor's own project are handled (any handle of it).
					if(!project.equals(processInfoHolder_.getAnalysisProject().getProject()))
						return;
					if(event.getType() == IResourceChangeEvent.PRE_CLOSE ||
							event.getType() == IResourceChangeEvent.PRE_DELETE) {
						// syncExec runs close on the display's thread and waits for it, so the
						// editor is gone before the close or delete goes on.
						display_.syncExec(new Runnable(){
							public void run() {
								close();
							}							
						});					
					}
				}
			}
		};
		workspace.addResourceChangeListener(listener_);
	}

	private void close() {
		IWorkbenchPage activePage =
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Passing false skips the save prompt, so unsaved edits are dropped here and dispose
		// reloads the holder.
		activePage.closeEditor(this, false);
	}


	@Override
	public void doSave(IProgressMonitor monitor) {
		try {
			processInfoHolder_.save();
		} catch (IOException e) {
			// Not saved: the editor stays dirty and shows why, and a workbench save is cancelled.
			setMessage(new ValidationResult(e.getMessage(), MsgType.ERROR));
			if(monitor != null)
				monitor.setCanceled(true);
			return;
		}
		// A message of an earlier failed save gives way to the selection's own.
		setMessage(ModelValidator.validate(processInfoHolder_));
		// Clearing the dirty flag also disables the Save button.
		setDirty(false);

	}

	@Override
	public void setDirty(boolean dirty) {
		// super runs first so isDirty reflects the new state; Save is enabled exactly while the
		// editor is dirty.
		super.setDirty(dirty);
		saveButton_.setEnabled(dirty);
		if(dirty) {		
			// Every call with true fires an event, even if the editor was already dirty.
			ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(processInfoHolder_));
		}
	}
	
	@Override
	public void setMessage(ValidationResult msg) {
		super.setMessage(msg);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Removing the listener keeps a later project close from acting on this disposed editor.
		workspace.removeResourceChangeListener(listener_);
		if(this.isDirty()) {
			// When the editor is disposed while dirty, the holder is reloaded so unsaved edits do
			// not stay in it, and listeners are notified of the change.
			processInfoHolder_.reload();
			ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(processInfoHolder_));
		}
	}
	

}
