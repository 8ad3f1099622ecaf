package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.VerifierSetting;
import laser.littlejil.analysis.verification.configuration.VerifierType;
import laser.littlejil.analysis.verification.flavers.verification.FlaversRunParameters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 *  This is the settings tab in the analysis editor. It is used to edit
 *  the verifier setting. An instance of this class is put on the settings
 *  folder in VerificationSettingEditor.
 * 
 * 
 *  laser.littlejil.analysis.ui.editors.VerifierSettingTab
 * 
 */
public class VerifierSettingTab extends SettingTab {

	/**
	 * One radio button per VerifierType, in values() order; each label is the constant's
	 * toString().
	 */
	private Button[] buttons_;
	private Text xmsText_;
	private Text xmxText_;
	private Button completeTraceButton_;
	private VerifierSetting verifierSetting_;
	public static final String ID = "Verifier Settings";
	
	/**
	 * Create the instance and set its tab name to be ID.
	 *
	 * @param parent
	 * @param style
	 */
	public VerifierSettingTab(CTabFolder parent, int style){
		super(parent, style);
		setTabName(ID);
	}
	
	/**
	 * Initialize the VerifierSetting object with the given
	 * value verifierSetting.
	 * 
	 * @param verifierSetting
	 */
	public void initialize(VerifierSetting verifierSetting){
		// Must run after createControl, which creates the fields and buttons. The setting must be
		// stored before the setText calls below, because setText fires the modify listeners, which
		// read verifierSetting_.
		verifierSetting_=verifierSetting;
		// The parameters are assumed to be FlaversRunParameters whatever verifier type is chosen;
		// any other class fails this cast.
		FlaversRunParameters parameters=(FlaversRunParameters)verifierSetting_.getVerifierParameters();
		xmxText_.setText(Integer.toString(parameters.getXmx()));
		xmsText_.setText(Integer.toString(parameters.getXms()));
		completeTraceButton_.setSelection(verifierSetting_.isTraceOnUnoptimizedProcess());
		// This also marks the tab dirty and revalidates, as setVerifierEngineSelection always
		// does.
		setVerifierEngineSelection(verifierSetting_.getVerifierType().toString());
	}
	
	/**
	 * Set the control. Controls are added in groups and further
	 * listeners are added to change their content. At the end of 
	 * this method the control is actually set.
	 * 
	 * (non-Javadoc)
	 * @see laser.littlejil.analysis.ui.editors.SettingTab#createControl()
	 */
	public void createControl() {
		Group group;
		GridData gd;		
		Composite container = new Composite(getParent(), SWT.NONE);		
		GridLayout gl = new GridLayout();
		container.setLayout(gl);
		container.setLayoutData(new GridData());
		
		group = new Group(container, SWT.NONE);
		group.setText("Verification Engine");		
		gd = new GridData();
		gd.widthHint = 600;
		group.setLayoutData(gd);		
		group.setLayout(new GridLayout(1, false));


        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {

                // Get the widget whose selection state has changed 
                Button source = (Button) event.getSource();
                // The radio button being unchecked is notified too; only the checked one counts.
                if (!source.getSelection())
                    return;

                setVerifierEngineSelection(source.getText());
            }
        };
        
		// Every button starts out selected; the later call to setVerifierEngineSelection from
		// initialize leaves only the matching one selected.
		VerifierType[] allTypes = VerifierType.values();
		buttons_=new Button[allTypes.length];
		for(int i=0;i<allTypes.length;i++){
	        buttons_[i] = new Button(group, SWT.RADIO);
	        buttons_[i].setSelection(true);
	        buttons_[i].addSelectionListener(listener);
	        buttons_[i].setText(allTypes[i].toString());	
		}
		Composite composite=new Composite(group, SWT.NONE);
		gd = new GridData();
		gd.widthHint = 600;
		composite.setLayoutData(gd);		
		GridLayout layout=new GridLayout(2,false);
		composite.setLayout(layout);		
		Label label=new Label(composite, SWT.LEFT);
		label.setText("Xms(Mb)");
		xmsText_=new Text(composite, SWT.BORDER|SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		xmsText_.setLayoutData(gd);
		
		label=new Label(composite, SWT.LEFT);
		label.setText("Xmx(Mb)");
		xmxText_=new Text(composite, SWT.BORDER|SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		xmxText_.setLayoutData(gd);
		
		xmsText_.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				FlaversRunParameters parameters=(FlaversRunParameters)verifierSetting_.getVerifierParameters();
				try{
					int xms=Integer.parseInt(xmsText_.getText());
					parameters.setXms(xms);
					validate();
					setDirty();
				}catch(Exception ex){
					// Empty or non-numeric text makes parseInt throw, and the field is reset to
					// the stored value, so it can never be left blank. The reset fires this
					// listener again, which parses the stored value and writes the same number
					// back.
					xmsText_.setText(Integer.toString(parameters.getXms()));
				}
				
			}
		});
		xmxText_.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				FlaversRunParameters parameters=(FlaversRunParameters)verifierSetting_.getVerifierParameters();
				try{
					int xmx=Integer.parseInt(xmxText_.getText());
					parameters.setXmx(xmx);
					validate();
					setDirty();
				}catch(Exception ex){
					// Same reset rule as for the Xms field above.
					xmxText_.setText(Integer.toString(parameters.getXmx()));
				}
				
			}
		});	
		
		group=new Group(container,SWT.NONE);
		group.setText("Little-JIL Trace Generation");
		gd = new GridData();
		gd.widthHint = 600;
		group.setLayoutData(gd);		
		group.setLayout(new GridLayout(1, false));
		completeTraceButton_=new Button(group,SWT.CHECK);
		completeTraceButton_.setText("Generate the Little-JIL trace on the unoptimized process");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		completeTraceButton_.setLayoutData(gd);		
		completeTraceButton_.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	// The check box writes straight into the setting; unlike the other controls it
            	// does not trigger validation.
            	verifierSetting_.setTraceOnUnoptimizedProcess(completeTraceButton_.getSelection());
            	setDirty();
            }
        });
		
		setText(getTabName());
		setControl(container);
	}

	public void validate() {
		ValidationResult ret=ModelValidator.validate(verifierSetting_);
		setMessage(ret);
	}

	/**
	 * Allow only one engine to be selected at a time.
	 * 
	 * @param selectedName
	 */
	private void setVerifierEngineSelection(String selectedName){
       // Set all the radio buttons except for one selected above.
        for (Button b : buttons_) {
            if (b.getText().equals(selectedName)){
            	b.setSelection(true); 
            	// valueOf looks up a constant by its name, so this only works while each
            	// VerifierType's toString() equals its name(); otherwise it throws
            	// IllegalArgumentException.
            	verifierSetting_.setVerifierType(VerifierType.valueOf(selectedName));
            }else {
                b.setSelection(false);
            }
        }
        setDirty();
        validate();
	}
	
	

}
