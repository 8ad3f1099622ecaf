/*
 * Edits a ParameterEventBinding through three rows: an artifact-name field, a def/use combo and a
 * step-pattern field. Each widget's listener writes its value into binding_ and marks the editor
 * dirty, and the two text listeners also revalidate and show the result through setMessage.
 * setEventBinding loads a binding by clearing binding_, filling the widgets and only then
 * reattaching it, so the programmatic edits are not written back. createControl must run before
 * setEventBinding because init and the proposal adapters use the widgets it creates.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ParameterEventKind;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DefineArtifactDefUseBindingPage extends BindingPage {

	private Text cStepNameText_;
	private Text cArtifactNameText_;
    private Combo cArtifactDefUseCombo_;

    /**
     * The binding being edited, shared by all listeners; while it is null every listener returns
     * without touching the model, and only setEventBinding assigns it.
     */
    private ParameterEventBinding binding_;
    /**
     * Both proposal adapters are built lazily by enableContentProviders, then kept and only
     * switched on and off for each new binding.
     */
    private ContentProposalAdapter artifactProposal_;
    private ContentProposalAdapter stepNameProposal_;
	
	public DefineArtifactDefUseBindingPage(EventBindingSettingTab containerEditor, TreeViewer bindingTree) {
		super(containerEditor, bindingTree);
	}

	@Override
	public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: each row is a label in the first column and a field spanning the other
        // two through horizontalSpan = 2.
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Artifact name:");
        GridData gd = new GridData();
        label.setLayoutData(gd);

        cArtifactNameText_ = new Text(composite, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        cArtifactNameText_.setLayoutData(gd);
        cArtifactNameText_.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Text.setText in init also fires this listener; binding_ is null at that point,
				// so the loaded value is not written back.
				if (binding_ == null) return;
				// The raw text is stored as is, empty string included; judging it is left to
				// validate.
				binding_.setParameterName(cArtifactNameText_.getText());
				validate();
				setDirty();
			}
        	
        });

        label = new Label(composite, SWT.NONE);
        label.setText("Artifact def/use:");
        label.setLayoutData(new GridData());
        
        // READ_ONLY limits input to the listed items, so getText in the listener returns one of
        // the kind labels added below.
        cArtifactDefUseCombo_ = new Combo(composite, SWT.SINGLE | SWT.READ_ONLY);
        gd = new GridData();
        gd.horizontalSpan = 2;
        cArtifactDefUseCombo_.setLayoutData(gd);
        // Items go in values() order, which is the index order init relies on when it selects 0 or
        // 1.
        for (ParameterEventKind kind : ParameterEventKind.values()) {
        	cArtifactDefUseCombo_.add(kind.toString());
        }
        // Combo.select raises no selection event, so neither this default nor the select calls in
        // init write to the binding.
        cArtifactDefUseCombo_.select(0);
        cArtifactDefUseCombo_.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (binding_ == null) return;
				// valueOf looks up by constant name while the labels come from toString, so each
				// kind's toString must equal its name or this throws IllegalArgumentException.
				binding_.setKind(ParameterEventKind.valueOf(cArtifactDefUseCombo_.getText()));				
				setDirty();
			}
        	
        });

        label = new Label(composite, SWT.NONE);
        label.setText("Step pattern:");
        label.setLayoutData(new GridData());

        cStepNameText_ = new Text(composite, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        cStepNameText_.setLayoutData(gd);
        cStepNameText_.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				if (binding_ == null) return;
				// Text that does not parse leaves the binding with no pattern, which validation
				// reports as an error.
				try {
					StepPattern p = StepPatternSerialization.parse(cStepNameText_.getText());
					binding_.setStepPattern(p);
				} catch (Exception ex) {
					binding_.setStepPattern(new StepPattern());
				}
				// Runs after the parsed pattern or the empty fallback is stored, so the message
				// describes the binding as it now stands.
				validate();
				setDirty();
			}
        	
        });

        setControl(composite);		
	}
	
	private void validate() {
		// Checks the current binding against the process content provider and shows the outcome
		// through the inherited setMessage.
		ValidationResult ret = ModelValidator.validate(binding_, getProcessContentProvider());
		setMessage(ret);
	}
	
	private void disableContentProviders() {
    	// The null checks cover adapters not yet built, as when the process content provider has
    	// never been valid.
    	if (artifactProposal_ != null) artifactProposal_.setEnabled(false);
    	if (stepNameProposal_ != null) stepNameProposal_.setEnabled(false);
	}

	private void enableContentProviders() {
		// Each adapter is built at most once, on the first call made while the provider is valid;
		// until then the field offers no proposals, and a later setEventBinding call retries.
		if (artifactProposal_ == null && getProcessContentProvider().isValid()) { 
    		artifactProposal_ = new ContentProposalAdapter(cArtifactNameText_, new DefaultNameTextContentAdapter(), 
    				getProcessContentProvider().getParameterNameContentProvider(), null, null);
    	}
		if (artifactProposal_ != null) artifactProposal_.setEnabled(true);

    	if (stepNameProposal_ == null && getProcessContentProvider().isValid()) { 
    		stepNameProposal_ = new ContentProposalAdapter(cStepNameText_, new StepNameTextContentAdapter(), 
    				getProcessContentProvider().getStepNameContentProvider(), null, null);
    	}
		if (stepNameProposal_ != null) stepNameProposal_.setEnabled(true);
	}

	@Override
	public void setEventBinding(IEventBinding binding) {
		// Checked only with assertions enabled, and then null fails too since null instanceof is
		// false; without them a wrong type fails at the cast with ClassCastException and null
		// passes through.
		assert(binding instanceof ParameterEventBinding);
		// Detach the binding so the listeners ignore the changes made by init
		binding_ = null;
		// Proposals are off while init rewrites the fields and are switched back on right after.
		disableContentProviders();
		init((ParameterEventBinding)binding);
		enableContentProviders();
		// Reattached only after init, so from here on each edit goes straight into this binding
		// object.
		binding_ = (ParameterEventBinding)binding;
		validate();
	}

	private void init(ParameterEventBinding binding) {
		if (binding != null) {
			cArtifactNameText_.setText(binding.getParameterName());
			cStepNameText_.setText(binding.getStepPattern().toString());
			
			// DEF selects the first item and any other kind the second, which assumes DEF is the
			// first ParameterEventKind constant.
			if (binding.getKind() == ParameterEventKind.DEF) cArtifactDefUseCombo_.select(0);
			else cArtifactDefUseCombo_.select(1);
		}
	}
}
