/*
 * Edits a ChannelEventBinding through a channel-name field, a send/receive combo and a
 * step-pattern field. Listeners copy each widget's value into binding_ and call setDirty, and the
 * two text listeners also run validate, which reports through setMessage. setEventBinding detaches
 * binding_, fills the widgets with init, enables name and step proposals, reattaches the binding
 * and validates, in that order, so init's setText calls never reach the model. The widgets exist
 * only after createControl, which therefore has to run first.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventBinding;
import laser.littlejil.analysis.verification.configuration.binding.ChannelEventKind;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;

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

public class DefineChannelSendReceiveBindingPage extends BindingPage {

	private Text cStepNameText_;
	private Text cChannelNameText_;
    private Combo cChannelSendReceiveCombo_;

    /**
     * Binding under edit; null means detached, and each listener then does nothing, which is how
     * init's programmatic changes are ignored.
     */
    private ChannelEventBinding binding_;
    /**
     * Created on demand by enableContentProviders and reused afterwards; null until the process
     * content provider is first valid.
     */
    private ContentProposalAdapter channelProposal_;
    private ContentProposalAdapter stepNameProposal_;
	
	public DefineChannelSendReceiveBindingPage(EventBindingSettingTab containerEditor, TreeViewer bindingTree) {
		super(containerEditor, bindingTree);
	}

	@Override
	public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Three columns, with every field spanning two of them beside its label.
        GridLayout layout = new GridLayout(3, false);
        composite.setLayout(layout);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Channel name:");
        GridData gd = new GridData();
        label.setLayoutData(gd);

        cChannelNameText_ = new Text(composite, SWT.BORDER);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        cChannelNameText_.setLayoutData(gd);
        cChannelNameText_.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				// Also reached from init's setText calls, when binding_ is null and the event is
				// dropped.
				if (binding_ == null) return;
				// The text goes in unchanged, even when empty; validate then reports on it.
				binding_.setChannelName(cChannelNameText_.getText());
				validate();
				setDirty();
			}
        	
        });

        label = new Label(composite, SWT.NONE);
        label.setText("Channel operation:");
        label.setLayoutData(new GridData());
        
        // READ_ONLY restricts the selection to the ChannelEventKind labels added next.
        cChannelSendReceiveCombo_ = new Combo(composite, SWT.SINGLE | SWT.READ_ONLY);
        gd = new GridData();
        gd.horizontalSpan = 2;
        cChannelSendReceiveCombo_.setLayoutData(gd);
        // Filled in values() order, which fixes the indexes that init selects.
        for (ChannelEventKind kind : ChannelEventKind.values()) {
        	cChannelSendReceiveCombo_.add(kind.toString());
        }
        // Combo.select sends no selection event, so this default is never written to a binding by
        // itself.
        cChannelSendReceiveCombo_.select(0);
        cChannelSendReceiveCombo_.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (binding_ == null) return;
				// The label came from toString but valueOf matches the constant name, so the two
				// must agree or an IllegalArgumentException is thrown.
				binding_.setKind(ChannelEventKind.valueOf(cChannelSendReceiveCombo_.getText()));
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
				// Validates after the new pattern or the empty fallback is in place, then marks
				// the editor dirty.
				validate();
				setDirty();
			}
        	
        });

        setControl(composite);		
	}
	
	private void validate() {
		// Validates binding_ against the process content provider and passes the result to the
		// inherited setMessage.
		ValidationResult ret = ModelValidator.validate(binding_, getProcessContentProvider());
		setMessage(ret);
	}
	
	private void disableContentProviders() {
    	if (channelProposal_ != null) channelProposal_.setEnabled(false);
    	if (stepNameProposal_ != null) stepNameProposal_.setEnabled(false);
	}

	private void enableContentProviders() {
		// Built only once, on the first call while the provider reports valid; earlier calls leave
		// the field without proposals.
		if (channelProposal_ == null && getProcessContentProvider().isValid()) { 
    		channelProposal_ = new ContentProposalAdapter(cChannelNameText_, new DefaultNameTextContentAdapter(), 
    				getProcessContentProvider().getChannelNameContentProvider(), null, null);
    	}
		if (channelProposal_ != null) channelProposal_.setEnabled(true);

    	if (stepNameProposal_ == null && getProcessContentProvider().isValid()) { 
    		stepNameProposal_ = new ContentProposalAdapter(cStepNameText_, new StepNameTextContentAdapter(), 
    				getProcessContentProvider().getStepNameContentProvider(), null, null);
    	}
		if (stepNameProposal_ != null) stepNameProposal_.setEnabled(true);
	}

	@Override
	public void setEventBinding(IEventBinding binding) {
		// With assertions enabled, null and any other binding type stop here; otherwise a wrong
		// type fails at the cast below.
		assert(binding instanceof ChannelEventBinding);
		// Detach the binding so the listeners ignore the changes made by init
		binding_ = null;
		// Proposals are turned off while init sets the field texts, then turned on again.
		disableContentProviders();
		init((ChannelEventBinding)binding);
		enableContentProviders();
		// Reattaching after init means only user edits from now on modify this binding.
		binding_ = (ChannelEventBinding)binding;
		validate();
	}

	private void init(ChannelEventBinding binding) {
		if (binding != null) {
			cChannelNameText_.setText(binding.getChannelName());
			cStepNameText_.setText(binding.getStepPattern().toString());
			
			// SEND selects item 0 and every other kind item 1, which requires SEND to be the first
			// ChannelEventKind constant.
			if (binding.getKind() == ChannelEventKind.SEND) cChannelSendReceiveCombo_.select(0);
			else cChannelSendReceiveCombo_.select(1);
		}
	}

}
