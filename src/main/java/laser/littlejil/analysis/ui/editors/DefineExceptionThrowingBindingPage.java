/*
 * Edits an ExceptionEventBinding through two text fields, the exception name and the step pattern.
 * Both listeners write into binding_, run validate, which shows its result through setMessage, and
 * mark the editor dirty. setEventBinding loads a binding while binding_ is null, so init's setText
 * calls are ignored by the listeners, then reattaches it and validates. createControl has to run
 * before setEventBinding, since init and the proposal adapters need the text widgets.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.binding.ExceptionEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DefineExceptionThrowingBindingPage extends BindingPage {

	private Text cExceptionNameText_;
	private Text cStepNameText_;

    /**
     * The binding being edited; null while detached, which makes both listeners return early.
     */
    private ExceptionEventBinding binding_;
    /**
     * Proposal adapters for the two fields, created lazily once the process content provider is
     * valid and then only toggled.
     */
    private ContentProposalAdapter exceptionProposal_;
    private ContentProposalAdapter stepNameProposal_;
	
	public DefineExceptionThrowingBindingPage(EventBindingSettingTab containerEditor, TreeViewer bindingTree) {
		super(containerEditor, bindingTree);
	}

	@Override
	public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns: a label, then a field spanning two columns.
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Exception name:");
        label.setLayoutData(new GridData());
        
        cExceptionNameText_ = new Text(composite, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        cExceptionNameText_.setLayoutData(gd);
        cExceptionNameText_.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Skips the events raised by init's setText, made while binding_ is null.
				if (binding_ == null) return;
				// Stores the text as the exception's full name without checks; validate reports on
				// it.
				binding_.setExceptionFullName(cExceptionNameText_.getText());
				validate();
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

				// Runs on the stored pattern, or on the empty fallback when parsing failed.
				validate();
				setDirty();
			}
        	
        });

        setControl(composite);		
	}
	
	private void validate() {
		// Validates binding_ against the process content provider and hands the result to
		// setMessage.
		ValidationResult ret = ModelValidator.validate(binding_, getProcessContentProvider());
		setMessage(ret);
	}

	private void disableContentProviders() {
    	if (exceptionProposal_ != null) exceptionProposal_.setEnabled(false);
    	if (stepNameProposal_ != null) stepNameProposal_.setEnabled(false);
	}

	private void enableContentProviders() {
		// Built at most once, and only once the provider is valid; until then the exception field
		// has no proposals.
		if (exceptionProposal_ == null && getProcessContentProvider().isValid()) { 
    		exceptionProposal_ = new ContentProposalAdapter(cExceptionNameText_, new DefaultNameTextContentAdapter(), 
    				getProcessContentProvider().getExceptionNameContentProvider(), null, null);
    	}
		if (exceptionProposal_ != null) exceptionProposal_.setEnabled(true);

    	if (stepNameProposal_ == null && getProcessContentProvider().isValid()) { 
    		stepNameProposal_ = new ContentProposalAdapter(cStepNameText_, new StepNameTextContentAdapter(), 
    				getProcessContentProvider().getStepNameContentProvider(), null, null);
    	}
		if (stepNameProposal_ != null) stepNameProposal_.setEnabled(true);
	}

	@Override
	public void setEventBinding(IEventBinding binding) {
		// Only enforced with assertions on, where null also fails; otherwise a wrong type throws
		// ClassCastException at the cast.
		assert(binding instanceof ExceptionEventBinding);
		// Detach the binding so the listeners ignore the changes made by init
		binding_ = null;
		// Proposals stay off while init sets the texts and are re-enabled afterwards.
		disableContentProviders();
		init((ExceptionEventBinding)binding);
		enableContentProviders();
		// From here on, edits in either field modify this binding object.
		binding_ = (ExceptionEventBinding)binding;
		validate();
	}

	private void init(ExceptionEventBinding binding) {
		if (binding != null) {
			// Each setText fires a modify listener, which does nothing because binding_ is still
			// null.
			cExceptionNameText_.setText(binding.getExceptionFullName());
			cStepNameText_.setText(binding.getStepPattern().toString());
		}
	}

}
