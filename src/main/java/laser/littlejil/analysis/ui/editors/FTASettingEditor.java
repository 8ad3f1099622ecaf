/*
 * Provides an Eclipse editor for one fault tree analysis setting held in an LJFTASettingHolder: a
 * name field, five setting tabs, Save, and buttons to derive and to analyze the fault tree. init
 * takes the holder from the editor input. createPartControl builds the widgets, fills the tabs
 * from the holder through initItemInput, validates them and clears the dirty state. Name edits
 * write straight into the holder and mark the editor dirty, and setDirty fires a change event and
 * enables or disables Save. runDerivation checks the process selection, offers to save, then runs
 * the derivation under a progress dialog and reads the outcome from the InterruptedException
 * message.
 */
package laser.littlejil.analysis.ui.editors;

import java.lang.reflect.InvocationTargetException;

import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationResults;
import laser.littlejil.analysis.translation.utils.FileUtils;
import laser.littlejil.analysis.ui.launcher.AnalysisInterruptedException;
import laser.littlejil.analysis.ui.launcher.FaultTreeDerivationOperation;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.core.runtime.IProgressMonitor;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("deprecation")
public class FTASettingEditor extends EditorPartWithHeader 
{
	
	public static final String ID = "laser.littlejil.analysis.ui.FTASettingEditor"; //$NON-NLS-1$
	
	
	/**
	 * The model being edited, taken from the editor input in init; the widget handlers read and
	 * write it directly, and createPartControl uses it without a null check when it sets the part
	 * name.
	 */
	private LJFTASettingHolder ftaSettingHolder_;
	
	//tabs
	private FTAOverviewSettingTab overviewTab_;
	private TopEventDefinitionTab topEventDefTab_;
	private EventDescTemplatesTab eventDescTab_;
	private TranslatorSettingTab translatorTab_;
	private DerivationMemSettingTab derivationMemSettingTab_;
	/**
	 * Holds the same five tabs in creation order. Index 0 is the overview tab, which is selected
	 * first, and initItemInput validates the tabs by walking this array.
	 */
	private SettingTab[] settingTabs_;
	
	
	private Button saveButton_;
	private Button runButton_;
	/**
	 * Enabled only when derivation results already exist under the output directory, or after a
	 * derivation reports SUCCEEDED; a FAILED report disables it.
	 */
	private Button resultButton;
    
    private Text name_;
	
	
	@SuppressWarnings("hiding")
    @Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{	
		// Any other input type is refused, so the cast below cannot fail.
		if(!(input instanceof FTASettingEditorInput))
		{
			throw new PartInitException("Invalid Input: Must be PropertySettingEditorInput");
		}

		// The site and input must be stored before the part is used, as EditorPart requires of
		// init.
		setSite(site);
		setInput(input);
		
		FTASettingEditorInput fInput = (FTASettingEditorInput)input;
		ftaSettingHolder_ = fInput.getFTASettingHolder();
	}
	
	@Override
	public void createPartControl(Composite parent)
	{
	    Composite box = createControl(parent);
	    
	    Composite container = new Composite(box, SWT.NONE); //container contains name text box
	    container.setLayout(new GridLayout(2, false));
	    GridData gd = new GridData();
	    gd.widthHint = 620;
	    container.setLayoutData(gd);
	    
	    Label nameLabel = new Label(container, SWT.NONE);
        nameLabel.setText("Name: "); //$NON-NLS-1$
        name_ = new Text(container, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        name_.setLayoutData(gd);
    
        // The stored name is loaded before the modify listener is added, so loading it neither
        // marks the editor dirty nor fires a change event.
        if(ftaSettingHolder_ != null)
        {
            name_.setText(ftaSettingHolder_.getName()); 
        }
            
        // Each keystroke copies the text into the holder, renames the editor tab and shows the
        // result of the name check. If the text equals the source file name, the early return only
        // skips setDirty(true) and does not clear an earlier dirty state. For example, with source
        // file "a", typing "ab" marks the editor dirty, and deleting back to "a" leaves it dirty.
        name_.addModifyListener(new ModifyListener(){
            public void modifyText(ModifyEvent e) {
                ftaSettingHolder_.setName(name_.getText());
                setPartName(ftaSettingHolder_.getName());
                
                ValidationResult ret = ModelValidator.validateSettingName(ftaSettingHolder_);
                
                setMessage(ret);
                
                if(ftaSettingHolder_.getName().equals(ftaSettingHolder_.getSourceFileName()))
                {
                    return;
                }
                
                setDirty(true);
            }
        });
        
        //create folder
        final CTabFolder folder = new CTabFolder(box, SWT.BORDER);
        gd = new GridData();
        gd.widthHint = 620;
        folder.setLayoutData(gd);
        folder.setSimple(false);
        folder.setUnselectedImageVisible(true);
        folder.setUnselectedCloseVisible(false);
        folder.setMinimizeVisible(false);
        folder.setMaximizeVisible(false);
        
        // Has one slot per tab created below; the array order is the order in which the tabs were
        // added to the folder.
        settingTabs_ = new SettingTab[5];

        // Each tab follows the same steps: it is built inside the folder, linked to this editor,
        // has its controls created, and is then stored. The order of construction fixes the order
        // of the tabs.
        overviewTab_ = new FTAOverviewSettingTab(folder, SWT.NONE);
        overviewTab_.setContainerEditor(this);
        overviewTab_.createControl();
        settingTabs_[0] = overviewTab_;
        
        topEventDefTab_ = new TopEventDefinitionTab(folder, SWT.NONE);
        topEventDefTab_.setContainerEditor(this);
        topEventDefTab_.createControl();
        settingTabs_[1] = topEventDefTab_;
        
        eventDescTab_ = new EventDescTemplatesTab(folder, SWT.NONE);
        eventDescTab_.setContainerEditor(this);
        eventDescTab_.createControl();
        settingTabs_[2] = eventDescTab_;
        
        translatorTab_ = new TranslatorSettingTab(folder, SWT.NONE);
        translatorTab_.setContainerEditor(this);
        translatorTab_.createControl();
        settingTabs_[3] = translatorTab_;
        
        
        derivationMemSettingTab_ = new DerivationMemSettingTab(folder, SWT.NONE);
        derivationMemSettingTab_.setContainerEditor(this);
        derivationMemSettingTab_.createControl();
        settingTabs_[4] = derivationMemSettingTab_;

        
        // Switching tabs re-validates the tab just selected. The cast holds because only
        // SettingTab instances are added to this folder.
        folder.addSelectionListener(new SelectionListener(){
            public void widgetDefaultSelected(SelectionEvent e) {
            }
            
            public void widgetSelected(SelectionEvent e) {
                CTabItem tab = folder.getSelection();
                SettingTab settingTab = (SettingTab)tab;
                settingTab.validate();
            }
        });
        
		
		Label separator = new Label(box, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment=GridData.BEGINNING;
        gd.heightHint = 1;
        separator.setLayoutData(gd);

        

        saveButton_ = new Button(box, SWT.PUSH);
        saveButton_.setSelection(false);
        saveButton_.setText("Save");
        gd = new GridData();
        gd.widthHint = 80;

        saveButton_.setLayoutData(gd);

        // The Save button passes no monitor, so a save refused because the name is taken only
        // leaves the editor dirty.
        saveButton_.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent arg0) {
                doSave(null);
            }
            
        });
        
        separator = new Label(box, SWT.SEPARATOR | SWT.HORIZONTAL);
        gd = new GridData();
        gd.horizontalAlignment = GridData.FILL;
        gd.verticalAlignment=GridData.BEGINNING;
        gd.heightHint = 1;
        separator.setLayoutData(gd);
        

        Composite buttonBar = new Composite(box, SWT.NONE);
        buttonBar.setLayout(new GridLayout(4, false));
        buttonBar.setLayoutData(new GridData());
        
        runButton_ = new Button(buttonBar, SWT.PUSH);
        runButton_.setSelection(false);
        runButton_.setText("Derive Fault Tree");
        runButton_.setLayoutData(new GridData());
        runButton_.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent arg0) {
              runDerivation(null);
                
            }
            
        });
        
        //************************
        // Result Button
        //************************
        
        resultButton = new Button(buttonBar, SWT.PUSH);
        resultButton.setSelection(false);
        resultButton.setText("Analyze Fault Tree");
        resultButton.setLayoutData(new GridData());
        resultButton.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent arg0) {
                try {
                    // Opens the analyzing editor on the same holder, so it reads the results of
                    // this setting.
                    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                    activePage.openEditor(new FaultTreeAnalyzingEditorInput(ftaSettingHolder_), "laser.littlejil.analysis.ui.FaultTreeAnalyzingEditor");
                } catch (PartInitException e) {
                    MessageDialog.openError(null, "Unable to open editor", e.getMessage());
                }
            }
            
        });
     
        // The initial state comes from whether a results folder exists on disk, not from anything
        // done in this session.
        if(resultExist())
        {
            resultButton.setEnabled(true);
        }
        else
        {
            resultButton.setEnabled(false);
        }
        
		
		// The tabs can only be filled once they exist, so this runs after every tab has been
		// created.
		initItemInput();
		setPartName(ftaSettingHolder_.getName() + " - " + ftaSettingHolder_.getParent().getAnalysisProject().getProject().getName());
		
		setHeaderTitle("Specify Setting for Fault Tree Analysis");
		
		// Tab 0 is validated again after the loop in initItemInput, so the overview tab is the
		// last one validated and it matches the tab that is shown.
		folder.setSelection(0);
		settingTabs_[0].validate();
		
		// Clears any dirty state set while the tabs were built and filled. It must come after
		// saveButton_ is created, because setDirty uses that button.
		setDirty(false);
		
        finishCreateControl();
	}
	
	private boolean resultExist() {
        // Results are looked for in an "fta" folder under the setting's output directory, so an
        // output directory of /out/s1 gives /out/s1/fta.
        String resultFolderName = FileUtils.appendPath(ftaSettingHolder_.getOutputDirFullName(), "fta");
        return FaultTreeDerivationResults.exist(resultFolderName);
    }

    /**
	 * Initialize properties model holder to the GUI input after the GUI is created
	 * 
	 */
	private void initItemInput() 
	{
		// The overview and top event tabs both take the project's process info holder. The other
		// tabs take their own parts of the setting. All five are validated only after every one
		// has been filled.
		overviewTab_.initialize(ftaSettingHolder_.getParent().getAnalysisProject().getProcessInfoHolder());
		topEventDefTab_.initialize(ftaSettingHolder_.getTopEventDefinition(), ftaSettingHolder_.getParent().getAnalysisProject().getProcessInfoHolder());
		eventDescTab_.initialize(ftaSettingHolder_.getEventDescTemplates());
		translatorTab_.initialize(ftaSettingHolder_.getCardinalityBoundInfo(), ftaSettingHolder_.getRecursionBoundInfo());
		derivationMemSettingTab_.initialize(ftaSettingHolder_.getDerivationMemSetting());
		
		for(SettingTab tab : settingTabs_)
		{
			tab.validate();
		}
	}
	
	/**
     * open the process info editor if user decides to correct the errors
     */
    private void openProcessInfoEditor() {
        try {
            ProcessInfoHolder processInfoHolder  = ftaSettingHolder_.getParent().getAnalysisProject().getProcessInfoHolder();
            // Listeners are notified of the process info holder before its editor opens. The third
            // argument to openEditor activates that editor.
            ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(processInfoHolder));
            IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
            activePage.openEditor(new ProcessInfoEditorInput(processInfoHolder), "laser.littlejil.analysis.ui.ProcessInfoEditor", true);
        } catch (PartInitException e) {
            MessageDialog.openError(null, "Unable to open editor", e.getMessage());
        }
    }
	
	public void runDerivation(IProgressMonitor monitor)
	{
        // An error in the process selection stops the run before any save prompt. Only
        // MsgType.ERROR blocks; other result types go on to the next step.
        ValidationResult res = ModelValidator.validate(ftaSettingHolder_.getParent().getAnalysisProject().getProcessInfoHolder());
        
        if(res.getType() == MsgType.ERROR)
        {
            // Button 0, "Correct Errors", is the default and opens the process info editor. Both
            // choices, and closing the dialog, end the run.
            MessageDialog dialog = new MessageDialog(getControl().getShell(), "Error", null, "There are errors in the process selection", MessageDialog.ERROR, new String[]{"Correct Errors", "Cancel"}, 0);
            dialog.setBlockOnOpen(true);
            int ret = dialog.open();
            if(ret == 0)
            {
                openProcessInfoEditor();
            }
            
            return;
        }
        
		if(this.isDirty())
		{
			// A dirty editor must be saved before deriving, so the derivation works from the
			// setting as stored.
			MessageDialog dialog = new MessageDialog(getControl().getShell(), "Save Setting", null, "\"" + ftaSettingHolder_.getName() + "\" has been changed. Save?", MessageDialog.QUESTION, new String[]{"OK", "Cancel"}, 0);
			dialog.setBlockOnOpen(true);
			
			int ret = dialog.open();
			// Index 0 saves first; Cancel or a closed dialog cancels the run.
			if(ret == 0)
			{
				doSave(null); //save
				// A save refused for a duplicate name leaves the editor dirty; nothing is derived.
				if(isDirty())
					return;
			}
			else
			{
				return;
			}
		}

		try {
            // The operation runs forked and can be cancelled. Its outcome comes back as an
            // InterruptedException whose message is "SUCCEEDED", "FAILED" or some other text. A
            // failure inside the operation comes back as an InvocationTargetException.
            new ProgressMonitorDialog(getControl().getShell()).run(true, true, new FaultTreeDerivationOperation(ftaSettingHolder_));
        } catch (InvocationTargetException e) {
            MessageDialog.openError(getControl().getShell(), "Error", e.getMessage());
        } catch (InterruptedException e) {
            // The string is compared from the literal side, so a null message falls through to the
            // later branches instead of failing here.
            if("SUCCEEDED".equals(e.getMessage())){
    		    resultButton.setEnabled(true);
                MessageDialog.openInformation(getControl().getShell(), e.getMessage(), "Fault tree is derived. Click the \"Analyze Fault Tree\" button to analyze the fault tree");	
            }else if("FAILED".equals(e.getMessage())){
              resultButton.setEnabled(false);
              MessageDialog.openError(getControl().getShell(), e.getMessage(), "Fault tree derivation failed"); 
            }
           else if(e instanceof AnalysisInterruptedException && e.getCause() != null) {
                // A launch failure carries its cause, whose message is the dialog text; a
                // cancelled derivation carries none and is shown by its own message below.
                MessageDialog.openInformation(getControl().getShell(), e.getMessage(), e.getCause().getMessage());
            }
           else if (e.getMessage() != null && !e.getMessage().equals("")) {
                // Any other non-empty message is used as both the dialog title and the dialog
                // text.
                MessageDialog.openInformation(getControl().getShell(), e.getMessage(), e.getMessage());
            }
         
           else {
               // A null or empty message gets generic text, and the stack trace is printed for
               // diagnosis.
               MessageDialog.openInformation(getControl().getShell(), e.getMessage(), "Unknown Error");
               e.printStackTrace();
            }
        }
        
	}

	
	@Override
	public void doSave(IProgressMonitor monitor)
	{
		// A name that another setting has is not saved: the editor stays dirty and a workbench
		// save (a monitor is passed) is cancelled, so a close prompt keeps the editor open.
		if(ModelValidator.validateSettingName(ftaSettingHolder_).getType() == MsgType.ERROR)
		{
			if(monitor != null)
				monitor.setCanceled(true);
			return;
		}
		// Listeners are notified before the holder writes itself out, and setDirty below fires a
		// second event once the save is done.
		ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(ftaSettingHolder_));
		ftaSettingHolder_.save();
		setDirty(false);
	}

	
	@Override
	public void dispose()
	{
		// When the editor closes with unsaved edits, the holder is reloaded so the shared model
		// drops them, and listeners are told. A setting that was never saved has no file to reload
		// from: it leaves its setting list instead, and the list's listeners are told.
		super.dispose();
		// The dirty flag still reads correctly after super.dispose, so the unsaved-edit check can
		// follow it.
		if(isDirty())
		{
			Object changed = ftaSettingHolder_;
			if(ftaSettingHolder_.getSourceFileName() == null)
			{
				ftaSettingHolder_.getParent().remove(ftaSettingHolder_);
				changed = ftaSettingHolder_.getParent();
			}
			else
				ftaSettingHolder_.load();
			ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(changed));
		}
	}

	@Override
	public void setDirty(boolean dirty)
	{
		super.setDirty(dirty);
		
		// Every dirty change, including clearing it, fires a change event for the holder. The Save
		// button is enabled while the editor is dirty and no other setting has its name.
		ChangeListenerManager.instance().fireChangeEvent(new ChangeEvent(ftaSettingHolder_));
		// This dereferences saveButton_, so setDirty must not be called before createPartControl
		// has created the button, or it throws a NullPointerException.
		saveButton_.setEnabled(dirty && ModelValidator.validateSettingName(ftaSettingHolder_).getType() != MsgType.ERROR);
		
	}
}
