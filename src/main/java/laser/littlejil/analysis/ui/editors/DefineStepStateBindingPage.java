/*
 * Edits a StepStateEventBinding through a step-pattern field and a step-state combo laid out in
 * two columns. The text listener parses into binding_, validates and marks the editor dirty, and
 * the combo listener sets the state and marks it dirty. setEventBinding fills the widgets while
 * binding_ is null, so the listeners ignore init's changes, then reattaches the binding and
 * validates it. createControl must run first, since init and the proposal adapter use its widgets.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.translation.adapter.StepStateKind;
import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.StepStateEventBinding;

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

public class DefineStepStateBindingPage extends BindingPage {

	private Text cStepNameText_;
    private Combo cStepStateCombo_;

    /**
     * Binding being edited; null while detached, and both listeners return early in that case.
     */
    private StepStateEventBinding binding_;
    /**
     * Built lazily by enableContentProviders once the process content provider is valid, then
     * reused.
     */
    private ContentProposalAdapter stepNameProposal_;
	
	public DefineStepStateBindingPage(EventBindingSettingTab containerEditor, TreeViewer bindingTree) {
		super(containerEditor, bindingTree);
	}

	@Override
	public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns, label and field, so no field needs a span.
        GridLayout layout = new GridLayout(2, false);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Step pattern:");
        GridData gd = new GridData();
        label.setLayoutData(gd);

        cStepNameText_ = new Text(composite, SWT.BORDER);
        cStepNameText_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        cStepNameText_.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// init's setText reaches here too, while binding_ is null, so nothing is written
				// back.
				if (binding_ == null) return;
				// Text that does not parse leaves the binding with no pattern, which validation
				// reports as an error.
				try {
					StepPattern p = StepPatternSerialization.parse(cStepNameText_.getText());
					binding_.setStepPattern(p);
				} catch (Exception ex) {
					binding_.setStepPattern(new StepPattern());
				}

				validate();
				setDirty();
			}
        	
        });

        label = new Label(composite, SWT.NONE);
        label.setText("Step state:");
        label.setLayoutData(new GridData());

        cStepStateCombo_ = new Combo(composite, SWT.SINGLE | SWT.READ_ONLY);
        // Items are added in values() order, so each item's position is its constant's position in
        // StepStateKind.
        for (StepStateKind kind : StepStateKind.values()) {
        	cStepStateCombo_.add(kind.toString());
        }
        // Combo.select raises no selection event, so this default is not written to any binding.
        cStepStateCombo_.select(0);
        cStepStateCombo_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        cStepStateCombo_.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (binding_ == null) return;
				// The label comes from toString and valueOf matches the constant name, so the two
				// must be equal or IllegalArgumentException is thrown.
				binding_.setStepState(StepStateKind.valueOf(cStepStateCombo_.getText()));
				setDirty();
			}
        	
        });

        setControl(composite);		
	}
	
	private void validate() {
		// Validates binding_ against the process content provider and shows the outcome through
		// setMessage.
		ValidationResult ret = ModelValidator.validate(binding_, getProcessContentProvider());
		setMessage(ret);
	}

	private void disableContentProviders() {
    	if (stepNameProposal_ != null) stepNameProposal_.setEnabled(false);
	}

	private void enableContentProviders() {
    	// Created only once, on the first call while the provider is valid; before that the field
    	// has no proposals.
    	if (stepNameProposal_ == null && getProcessContentProvider().isValid()) { 
    		stepNameProposal_ = new ContentProposalAdapter(cStepNameText_, new StepNameTextContentAdapter(), 
    				getProcessContentProvider().getStepNameContentProvider(), null, null);
    	}
		if (stepNameProposal_ != null) stepNameProposal_.setEnabled(true);
	}

	@Override
	public void setEventBinding(IEventBinding binding) {
		// Checked only with assertions enabled, where null fails as well; without them a wrong
		// type fails at the cast.
		assert(binding instanceof StepStateEventBinding);
		// Detach the binding so the listeners ignore the changes made by init
		binding_ = null;
		disableContentProviders();
		init((StepStateEventBinding)binding);
		enableContentProviders();
		// Reattached after init, so only later user edits change this binding.
		binding_ = (StepStateEventBinding)binding;
		validate();
	}

	private void init(StepStateEventBinding binding) {
		if (binding != null) {
			cStepNameText_.setText(binding.getStepPattern().toString());
			
			StepStateKind kind = binding.getStepState();
			// getIndex must equal the constant's position in values(), because that is the order
			// in which the combo items were added.
			cStepStateCombo_.select(kind.getIndex());
		}
	}

}
