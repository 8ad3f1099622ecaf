/*
 * Lets the user edit one verification setting held by an LJVerificationSettingHolder, run
 * verification on it, and open its log and violation trace. init takes the holder from the editor
 * input. createPartControl builds a name field, a folder of six setting tabs, and a bar with Save,
 * Run and View Log buttons plus a trace-viewer menu; initItemInput then hands each tab its part of
 * the holder and validates the tabs. The holder is the shared state: name edits and other callers
 * of setDirty broadcast a ChangeEvent for it and recompute whether Save and Run are enabled. Run
 * checks the process selection, offers to save, runs VerificationOperation under a progress
 * dialog, and reads the outcome from an InterruptedException message.
 */
package laser.littlejil.analysis.ui.editors;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import laser.littlejil.analysis.trace.LJSimpleTrace;
import laser.littlejil.analysis.ui.launcher.VerificationOperation;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.LJVerificationSettingHolder;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.PropertyInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class VerificationSettingEditor extends EditorPartWithHeader
{
	public final static String ID = "laser.littlejil.analysis.ui.VerifcationSettingEditor";
	
	/**
	 * Setting edited by this editor, set once in init; every tab initializer and button handler
	 * reads and writes through it.
	 */
	private LJVerificationSettingHolder veriSettingHolder_;
	private FSVOverviewSettingTab overviewTab_;
	private PropertySettingTab propertyTab_;
	private EventBindingSettingTab bindingTab_;
	private ConstraintsSettingTab constraintsTab_;
	private TranslatorSettingTab translatorTab_; 
	private VerifierSettingTab verifierTab_;
	/**
	 * The same six tabs as the fields above, stored at their folder positions so setDirty, isValid
	 * and initItemInput can loop over all of them.
	 */
	private SettingTab[] settingTabs_;
	private Button saveButton_;
	private Button runButton_;
	/**
	 * Drop-down action that opens the trace at tests/flavers.trace under the output directory;
	 * enabled when that file exists at creation or after a run reports a violation.
	 */
	private ShowViolationTraceMenu showResults_;
	private Button viewLogButton_;
	private Text name_;
	
	/**
	 * Accepts only a VerificationSettingEditorInput and throws PartInitException for any other
	 * input; site and input are stored before the holder is taken from the input.
	 */
	public void init(IEditorSite site, IEditorInput input)
    throws PartInitException
    {
        if(!(input instanceof VerificationSettingEditorInput))
	    {
	        throw new PartInitException("Invalid Input: Must be PropertySettingEditorInput");
	    }
	    setSite(site);
	    setInput(input);
	    
	    VerificationSettingEditorInput fInput = (VerificationSettingEditorInput)input;
	    this.veriSettingHolder_ = fInput.getVerificationSetting();
	    
    }

    public void createPartControl(Composite parent)
    {
        Composite box = createControl(parent);  
        
        Composite container = new Composite(box, SWT.NONE);
	    container.setLayout(new GridLayout(2, false));
	    GridData gd = new GridData();
	    gd.widthHint = 620;
	    container.setLayoutData(gd);
	    
        Label label = new Label(container, SWT.NONE);
	    label.setText("Name: ");
	
	    name_ = new Text(container, SWT.BORDER);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    name_.setLayoutData(gd);
	    
	    if(veriSettingHolder_ != null)
	    {
	        name_.setText(veriSettingHolder_.getName());
	    }
	    
	    // Added after the initial setText, so filling in the stored name does not count as an edit
	    // or mark the editor dirty.
	    name_.addModifyListener (new ModifyListener ()
		{
		    public void modifyText (ModifyEvent e)
			{
		        // Each change renames the holder, retitles the part as "name - project" and shows
		        // the name check result. The editor becomes dirty only when the name differs from
		        // the source file name; typing the saved name back never clears an existing dirty
		        // state.
		        veriSettingHolder_.setName(name_.getText());
		        setPartName(veriSettingHolder_.getName() + " - " + 
	                    veriSettingHolder_.getParent().getAnalysisProject().getProject().getName());
				ValidationResult ret = ModelValidator.validateSettingName(veriSettingHolder_);
				setMessage(ret);
				if(!veriSettingHolder_.getName().equals(veriSettingHolder_.getSourceFileName()))
				    setDirty(true);
			}
		});
        
        
	    // Create the tabFolder.
	    final CTabFolder folder = new CTabFolder(box, SWT.BORDER);
	    gd = new GridData();
	    gd.widthHint = 620;
	    gd.heightHint = 350;
        folder.setLayoutData(gd);	           
        folder.setSimple(false);
        folder.setUnselectedImageVisible(true);
        folder.setUnselectedCloseVisible(false);
        folder.setMinimizeVisible(false);
        folder.setMaximizeVisible(false);
        
        // Six slots, filled in the same order the tabs are added to the folder, so index 0 is the
        // overview tab.
        settingTabs_ = new SettingTab[6]; 
        
        // Each tab gets this editor as its container before it builds its controls, and is then
        // stored at its folder index.
        overviewTab_ = new FSVOverviewSettingTab(folder, SWT.NONE);
        overviewTab_.setContainerEditor(this);
        overviewTab_.createControl();
        settingTabs_[0] = overviewTab_;
        
        propertyTab_ = new PropertySettingTab(folder, SWT.NONE);
        propertyTab_.setContainerEditor(this);
        propertyTab_.createControl();
        settingTabs_[1] = propertyTab_;
         
        bindingTab_ = new EventBindingSettingTab(folder, SWT.NONE);
        bindingTab_.setContainerEditor(this);
        bindingTab_.createControl();
        settingTabs_[2] = bindingTab_;
        
        constraintsTab_ = new ConstraintsSettingTab(folder, SWT.NONE);
        constraintsTab_.setContainerEditor(this);
        constraintsTab_.createControl();
        settingTabs_[3] = constraintsTab_;
        
        translatorTab_ = new TranslatorSettingTab(folder, SWT.NONE);
        translatorTab_.setContainerEditor(this);
        translatorTab_.createControl();
        settingTabs_[4] = translatorTab_;
        
        verifierTab_ = new VerifierSettingTab(folder, SWT.NONE);
        verifierTab_.setContainerEditor(this);
        verifierTab_.createControl();
        settingTabs_[5] = verifierTab_;
        
        folder.addSelectionListener(new SelectionListener()
        {	
            public void widgetDefaultSelected(SelectionEvent e)
            {
            
            }
            
            public void widgetSelected(SelectionEvent e)
            {
                // Only the tab being switched to is validated, so the message shown is about that
                // tab; the cast holds because each item in this folder is one of the SettingTab
                // objects made above.
                CTabItem tab = folder.getSelection();
                ((SettingTab)tab).validate();
            }	
        });
        
        // Add a separator line
        Label separator = new Label(box, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment = GridData.BEGINNING;
        gd.heightHint = 1;
        separator.setLayoutData(gd);
        
        Composite buttonBar = new Composite(box, SWT.NONE);
        // Four columns hold the Save, Run and View Log buttons and the trace toolbar, so all four
        // sit on one row.
        buttonBar.setLayout(new GridLayout(4, false));
        buttonBar.setLayoutData(new GridData());
        
        saveButton_ = new Button (buttonBar, SWT.PUSH);
        saveButton_.setSelection (false);
        saveButton_.setText ("Save");
        gd = new GridData();
		gd.widthHint = 80;
		saveButton_.setLayoutData(gd);
		
		saveButton_.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{				
				// A null monitor means a refused save just returns, with no workbench save to
				// cancel.
				doSave(null);
			}
		});
		
		runButton_ = new Button (buttonBar, SWT.PUSH);
		runButton_.setSelection (false);
		runButton_.setText ("Run");
		gd = new GridData();
		gd.widthHint = 80;
		runButton_.setLayoutData(gd);
		
		runButton_.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{				
				// Called with a null monitor; progress comes from the ProgressMonitorDialog that
				// runVerification opens itself.
				runVerification(null);
			}
		});
		
		viewLogButton_ = new Button (buttonBar, SWT.PUSH);
		viewLogButton_.setSelection (false);
		viewLogButton_.setText ("View Log");
		gd = new GridData();
		gd.widthHint = 80;
		viewLogButton_.setLayoutData(gd);
		
		viewLogButton_.addSelectionListener(new SelectionAdapter()
		{
		    public void widgetSelected(SelectionEvent event)
		    {               
		        IWorkbenchPage activePage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor;
				
				FileEditorInput fInput = new FileEditorInput(getLogFile());
				try
				{
					// An editor already open on the log is closed without saving and opened again,
					// so the text is read from disk afresh after a new run.
					editor = activePage.findEditor(fInput);
					if(editor != null)
						activePage.closeEditor(editor, false);
					
					activePage.openEditor(fInput, "org.eclipse.ui.DefaultTextEditor", true);
				
				}
				catch(PartInitException e)
				{
					MessageDialog dialog = new MessageDialog (
		    				getControl().getShell(),
							"Error",
							null, // accept the default window icon
							"Cannot open log file", 
							MessageDialog.ERROR,
							new String[] { "OK" },
							0);
			        dialog.open();
				}				
			}
		});
		
		// Enabled only if a log left by an earlier run exists; doSave and runVerification refresh
		// this state later.
		if(getLogFile() != null)
			viewLogButton_.setEnabled(true);
		else
			viewLogButton_.setEnabled(false);
		
        ToolBar tb = new ToolBar (buttonBar, SWT.FLAT);
        ToolBarManager tbm = new ToolBarManager (tb);
        tb.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
        
        showResults_ = new ShowViolationTraceMenu ();
        // Each action opens the same result file, but each passes a different editor ID.
        showResults_.addAction(new ShowTraceAction("Time Line View", "littlejil.analysis.trace.TimeBarTraceViewer"));
        showResults_.addAction(new ShowTraceAction("Structural Text View", "laser.littlejil.trace.viewers.StructuredTextualViewer"));
        showResults_.addAction(new ShowTraceAction("Simple Text View", "org.eclipse.ui.DefaultTextEditor"));
        
        tbm.add(new ActionContributionItem(showResults_));
        tbm.update(false);
        
        if(getResultFile() != null)
			showResults_.setEnabled(true);
		else
			showResults_.setEnabled(false);
       
        // Runs after every control exists, because it may show dialogs on this control's shell and
        // it validates every tab.
        initItemInput();
        
        setPartName(veriSettingHolder_.getName() + " - " + 
                    veriSettingHolder_.getParent().getAnalysisProject().getProject().getName());
	    setHeaderTitle("Specify Settings for Property");
	    
	    folder.setSelection(0);
	    settingTabs_[0].validate();
	    // propertyChanged is true when initItemInput had to replace or drop the property file, so
	    // such an editor opens dirty; setDirty also sets the Save and Run buttons, which is why
	    // this comes after they are created.
	    setDirty(propertyChanged);
        finishCreateControl();
    }
    
    /**
     * Builds the path <project>/<output dir short name>/.log, because IPath.append adds ".log" as
     * a new segment. It returns the workspace IFile only when a plain file exists there on disk,
     * and null otherwise; getFileForLocation can itself give null for a location outside the
     * workspace.
     */
    private IFile getLogFile()
    {
        // Return the log file if it exists
        IFile outputFile = veriSettingHolder_.getParent().getAnalysisProject().
			getProject().getFile(veriSettingHolder_.getOutputDirShortName());
        IPath path = outputFile.getLocation().append(".log");
		File localFile = new File(path.toString());
		IFile file = null;
        if(localFile.exists() && localFile.isFile())
        {
            file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
        }
        
        return file;
    }
    
    /**
     * Same lookup as getLogFile but for a file two segments down: short name out gives
     * <project>/out/tests/flavers.trace, and the result is null unless that plain file exists.
     */
    private IFile getResultFile()
    {
        // Return the result file if it exists
        IFile outputFile = veriSettingHolder_.getParent().getAnalysisProject().
			getProject().getFile(veriSettingHolder_.getOutputDirShortName());
        IPath path = outputFile.getLocation().append("tests").append("flavers.trace");
		File localFile = new File(path.toString());
		IFile file = null;
        if(localFile.exists() && localFile.isFile())
        {
            file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
        }
        
        return file;
    }
    
    /**
     * Menu action that opens the current result trace in the editor whose ID it was given.
     */
    class ShowTraceAction extends Action
    {
        private String viewerID_;

        public ShowTraceAction(String actionName, String viewerID)
        {
            super(actionName);
            this.viewerID_ = viewerID;
        }
        /**
         * Parses the trace only to check that it loads. A null file, or any exception while
         * loading, shows an error and returns null, so run stops before it opens a viewer.
         */
        protected LJSimpleTrace loadSimpleTrace(IFile file)
        {
            if(file == null)
            {
                error("Could not find the trace");
                return null;
            }

            LJSimpleTrace simple;
            try
            {
                simple = new LJSimpleTrace();
                simple.load(file.getLocation().toFile().getPath());
            }
            catch(Exception e)
            {
                error("Could not load the trace");
                return null;
            }

            return simple;
        }

        /**
         * Modal error dialog on the editor's shell with a single OK button.
         */
        private void error(String message)
        {
            MessageDialog dialog = new MessageDialog (
                    getControl().getShell(),
                    "Error",
                    null, // accept the default window icon
                    message, 
                    MessageDialog.ERROR,
                    new String[] { "OK" },
                    0);
            dialog.open();
        }
        

        @Override
        public void run()
        {
            // The result file is looked up again each time the action runs, so a trace written by
            // a later run is the one used.
            IFile file = getResultFile();
            LJSimpleTrace simple = loadSimpleTrace(file);
            if(simple == null){return;}
            
            IWorkbenchPage activePage = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow().getActivePage();
            IEditorPart editor;
            
            FileEditorInput fInput = new FileEditorInput (file);
            // An editor already open on this file is closed first, so openEditor creates one with
            // viewerID_ instead of bringing back the existing editor, which may be a different
            // viewer.
            editor = activePage.findEditor(fInput);
            if(editor != null)
                activePage.closeEditor(editor, false);
            
            try
            {
                activePage.openEditor(fInput, viewerID_, true);
            }
            catch (PartInitException e)
            {
                error("Could not open the viewer");
            }
        }
    }
    
    
    /**
     * Set only by initItemInput when the stored property file could not be read and was replaced
     * or removed; createPartControl reads it once for the initial dirty state.
     */
    private boolean propertyChanged = false;
    
    /**
     * Checks that the stored property file still loads, hands each tab its part of the holder,
     * registers the binding tab for change events, and then validates every tab.
     */
    private void initItemInput()
    {
        PropertyInfoHolder pInfoHolder = veriSettingHolder_.getPropertyInfoHolder();
         
        if(pInfoHolder.getPropertyInfo() != null)
        {
            try
            {
                // Result unused: the call only tests whether the property file can still be read,
                // and any exception leads to the recovery below.
                pInfoHolder.getPropertyInfo().getAllEvents();
            }
            catch(Exception e)
            {
                MessageDialog.openError(getControl().getShell(), "Error", 
                        "Could not load the property file: " + 
                         pInfoHolder.getPropertyInfo().getFileName());
                
                IPropertyInfo pInfo = pInfoHolder.getPropertyInfo();
                
                FileDialog dialog = new FileDialog(getControl().getShell(), SWT.OPEN);
                // Filter pattern is "*" followed by the property format's extension, so an
                // extension x gives the pattern *x.
                String[] extensions = {"*" + pInfo.getPropertyFormat().getExtension()};
                dialog.setFilterExtensions(extensions);
                String fileName = dialog.open();
                // A chosen file replaces the path in the same IPropertyInfo; a cancelled dialog
                // (null) or an empty name removes the property from the holder. Either way the
                // setting now differs from what is stored.
                if(fileName != null && !fileName.equals(""))
                {
                    pInfo.setFileName(fileName);  
                }                  
                else
                {
                    pInfoHolder.setPropertyInfo(null);                    
                }                 
                propertyChanged = true;
            }
        }
        
        // Tabs are initialized after the property check, so they receive the corrected or cleared
        // property info.
        overviewTab_.initialize(veriSettingHolder_.getParent().getAnalysisProject().getProcessInfoHolder());
        bindingTab_.initialize(veriSettingHolder_.getEventDefinitions(), veriSettingHolder_.getParent().getAnalysisProject().getProcessInfoHolder(), 
        		veriSettingHolder_.getPropertyInfoHolder(), veriSettingHolder_.getConstraints());
        propertyTab_.initialize(veriSettingHolder_.getPropertyInfoHolder());
        constraintsTab_.initialize(veriSettingHolder_.getConstraints());
        translatorTab_.initialize(veriSettingHolder_.getCardinalityBoundInfo(), veriSettingHolder_.getRecursionBoundInfo());
        verifierTab_.initialize(veriSettingHolder_.getVerifierSetting());
        
        // The binding tab hears changes to the constraints and to the property holder; dispose
        // undoes exactly these two registrations.
        ChangeListenerManager.instance().addChangeListener(veriSettingHolder_.getConstraints(), bindingTab_);
        ChangeListenerManager.instance().addChangeListener(veriSettingHolder_.getPropertyInfoHolder(), bindingTab_);
        
        // Validates all tabs once, whatever the state of the property check above.
        for(SettingTab tab : settingTabs_)
        {
            tab.validate();
        }
        
    }
        
    
    @Override
	public void dispose() 
    {   
        // Removes the two listeners registered in initItemInput, so the closed binding tab no
        // longer receives change events.
        super.dispose();        
        ChangeListenerManager.instance().removeChangeListener(veriSettingHolder_.getConstraints(), bindingTab_);
        ChangeListenerManager.instance().removeChangeListener(veriSettingHolder_.getPropertyInfoHolder(), bindingTab_);        
        // Closing with unsaved edits reloads the holder from storage, discarding them, and
        // notifies listeners so other views show the stored state. A setting that was never saved
        // has no storage: it leaves its setting list instead, and the list's listeners are told.
        if(this.isDirty())
        {
            Object changed = veriSettingHolder_;
            if(veriSettingHolder_.getSourceFileName() == null)
            {
                veriSettingHolder_.getParent().remove(veriSettingHolder_);
                changed = veriSettingHolder_.getParent();
            }
            else
                veriSettingHolder_.load();
            ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(changed));
        } 
    }

    @Override
    public void setDirty(boolean dirty)
    {
        super.setDirty(dirty);
        // Broadcast on every call, clean or dirty, so views showing this holder refresh.
        ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(veriSettingHolder_));
        // A name that another setting has (an ERROR) keeps Save disabled.
        saveButton_.setEnabled(dirty && ModelValidator.validateSettingName(veriSettingHolder_).getType() != MsgType.ERROR);
        // Run depends only on every tab being valid, not on the dirty state; runVerification
        // handles unsaved edits with its own save prompt.
        runButton_.setEnabled(isValid());
    }
    

	public void doSave(IProgressMonitor monitor)
	{
		// A name that another setting has is not saved: the editor stays dirty and a workbench
		// save (a monitor is passed) is cancelled, so a close prompt keeps the editor open.
		if(ModelValidator.validateSettingName(veriSettingHolder_).getType() == MsgType.ERROR)
		{
			if(monitor != null)
				monitor.setCanceled(true);
			return;
		}
	    // Listeners are told before the holder is written; setDirty(false) then notifies them
	    // again and recomputes the Save and Run buttons.
	    ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(veriSettingHolder_));
		veriSettingHolder_.save();
		setDirty(false);
		// Saving deletes the output directory and the log in it.
		viewLogButton_.setEnabled(getLogFile() != null);
	}
	
	/**
	 * Stops at the first tab that reports invalid; returns true only when all six tabs are valid.
	 */
	private boolean isValid()
	{
	    for(SettingTab tab : settingTabs_)
        {
	        if(!tab.isValid()) return false;
        }
	    
	    return true;
	}
	
	/**
	 * Fires a change event for the project's ProcessInfoHolder and then opens it in the process
	 * info editor; if the editor cannot open, the exception's message is shown with no parent
	 * shell.
	 */
	private void openProcessInfoEditor()
	{
		try
		{
			ProcessInfoHolder processInfoHolder = 
			    this.veriSettingHolder_.getParent().
			        getAnalysisProject().getProcessInfoHolder();
			
			ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(processInfoHolder));
			IWorkbenchPage activePage = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			activePage.openEditor(new ProcessInfoEditorInput(processInfoHolder), "laser.littlejil.analysis.ui.ProcessInfoEditor", true);
		}
		catch (PartInitException e)
		{
			MessageDialog.openError(null, "Unable to open editor", e.getMessage());
		}
	}
	
	/**
	 * Checks three things in order before running: the process selection has no ERROR, unsaved
	 * edits are saved, and then the operation runs in a progress dialog.
	 */
	public void runVerification(IProgressMonitor monitor) 
	{	      
		ValidationResult res = ModelValidator.validate(this.veriSettingHolder_.getParent().
		                                               getAnalysisProject().getProcessInfoHolder());
		if(res.getType() == MsgType.ERROR)
		{
			MessageDialog dialog = new MessageDialog (
    				getControl().getShell(),
					"Error",
					null, // accept the default window icon
					"There are errors in the process selection", 
					MessageDialog.ERROR,
					new String[] { "Correct Errors", "Cancel" },
					0);
			dialog.setBlockOnOpen(true);
			int ret = dialog.open();
			// Button 0 is "Correct Errors", which opens the process editor; either choice ends
			// this run attempt.
			if(ret == 0)
				openProcessInfoEditor();
			
			return;
		}
		
	    if(isDirty())
		{
			MessageDialog dialog = new MessageDialog (
    				getControl().getShell(),
					"Save Setting",
					null, // accept the default window icon
					"\"" + veriSettingHolder_.getName() + "\" has been changed. Save?", 
					MessageDialog.QUESTION,
					new String[] { "OK", "Cancel" },
					0);
			dialog.setBlockOnOpen(true);
			int ret = dialog.open();
			// 0 saves and continues unless the save was refused; Cancel or a closed dialog cancels
			// the run.
			if(ret == 0)
			{
				doSave(null);
				// doSave refuses a duplicate name and leaves the editor dirty, which stops the run
				// here.
				if(isDirty())
					return;
			}
			else
				return;
		}
		
        
	    
	    try
        {
            // fork true runs the operation off the UI thread, and cancelable true lets the user
            // cancel it from the dialog.
            new ProgressMonitorDialog(getControl().getShell()).run(true, true, 
            		new VerificationOperation(this.veriSettingHolder_));
	    }
	    catch(InvocationTargetException e)
	    {
            // An exception thrown inside the operation arrives wrapped in
            // InvocationTargetException; only the wrapper's message is shown.
            MessageDialog.openError(getControl().getShell(), "Error", e.getMessage());
            e.printStackTrace();
	    }
	    catch(InterruptedException e1)
	    {
	        // The outcome comes back as the InterruptedException message. VIOLATION enables the
	        // trace menu and NO_VIOLATION disables it. A null or empty message is reported as
	        // Unknown Error, and any other text is shown as both the title and the body.
	        if("VIOLATION".equals(e1.getMessage()))
    		{
	            showResults_.setEnabled(true);
		        MessageDialog.openInformation(getControl().getShell(), e1.getMessage(), 
		            "The property is violated. Click the \"Show Violation Trace\" button to see the violation trace.");
    		}
    		else if("NO_VIOLATION".equals(e1.getMessage()))
    		{
    			showResults_.setEnabled(false);
    		    MessageDialog.openInformation(getControl().getShell(), e1.getMessage(), 
		            "The property holds");
    		}
    		else if(e1.getMessage() == null || e1.getMessage().equals(""))
    		{
                MessageDialog.openInformation(getControl().getShell(), e1.getMessage(), "Unknown Error");
                e1.printStackTrace();
    		}
    		else
    		{
                MessageDialog.openInformation(getControl().getShell(), e1.getMessage(), e1.getMessage());
    		}
            
	    }
	    // Enabled after an attempt only if it left a log file.
	    viewLogButton_.setEnabled(getLogFile() != null);
	}
}
