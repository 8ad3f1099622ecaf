/*
 * Edits a TopEventDefinition through a step-pattern field, an artifact-name field, an error-type
 * combo and a read-only description. Each listener writes its widget's value into the shared
 * topEventDef_, then refreshes the description and, where needed, the artifact proposals and the
 * validation message before marking the tab dirty. When the process content provider is valid,
 * step names and parameter names get autocompletion, and the parameter list depends on both the
 * step pattern and the error type. createControl must run before initialize, and initialize before
 * any user edit.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.List;

import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinition;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventType;
import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ProcessContentProvider;
import laser.littlejil.analysis.ui.model.ProcessContentProviderFactory;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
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

public class TopEventDefinitionTab extends SettingTab {
	public static final String ID = "Top Event Definition";

	/**
	 * Edited in place by every listener below; the listeners assume initialize has already set it.
	 */
	private TopEventDefinition topEventDef_;
	private ProcessInfoHolder processInfoHolder_;

	// Top Event Definition controls
	private Text cStepNameText_;
	private Text cArtifactNameText_;
	private Combo cErrorTypeCombo_;
	private Text cDescriptionText_;

	// autocompletion
	private ContentProposalAdapter artifactProposal_;

	private ContentProposalAdapter stepNameProposal_;

	public TopEventDefinitionTab(CTabFolder parent, int style) {
		super(parent, style);
		setTabName(ID);
	}

	/**
	 * Both fields are assigned before any setText, because SWT fires the modify listeners on
	 * setText and those listeners read topEventDef_ and processInfoHolder_.
	 */
	public void initialize(TopEventDefinition topEventDef, ProcessInfoHolder processInfoHolder) {
		processInfoHolder_ = processInfoHolder;
		topEventDef_ = topEventDef;
		cStepNameText_.setText(topEventDef_.getStepPattern().toString());
		cArtifactNameText_.setText(topEventDef_.getArtifactName());
		
		// Combo items come from TopEventType.toString and valueOf maps them back, which relies on
		// each constant's toString being its name. select does not fire the selection listener, so
		// the type is not written back to the model here.
		for (int i = 0; i < cErrorTypeCombo_.getItemCount(); i++) {
			TopEventType type = TopEventType.valueOf(cErrorTypeCombo_.getItem(i));
			if (type == topEventDef_.getType()) {
				cErrorTypeCombo_.select(i);
				break;
			}
		}
		
		@SuppressWarnings("deprecation")
		ProcessContentProvider provider = ProcessContentProviderFactory.get(processInfoHolder_.getProcessInfo());
		// Completion is attached only when the provider is valid; otherwise both fields work as
		// plain text.
		if (provider.isValid()) {
			stepNameProposal_ = new ContentProposalAdapter(
					cStepNameText_, new StepNameTextContentAdapter(),
					provider.getStepNameContentProvider(), null, null);
			stepNameProposal_.setEnabled(true);
			
			artifactProposal_ = new ContentProposalAdapter(
					cArtifactNameText_, new DefaultNameTextContentAdapter(),
					provider.getParameterNameContentProvider(), null, null);
			// Needed here because the step-text modify event above ran while the combo still
			// showed its first entry rather than the model's type.
			updateArtifactProposal();
			artifactProposal_.setEnabled(true);
		}
	}
	
	/**
	 * WRONG_INPUT proposes the step's in-parameters and every other type proposes its
	 * out-parameters; for example, the step "Review" with WRONG_INPUT loads
	 * getInParameterNames("Review"). The list replaces the content of the parameter-name proposal
	 * provider, and the cast requires that provider to be a DefaultContentProposalProvider.
	 */
	private void updateArtifactProposal() {
		@SuppressWarnings("deprecation")
		ProcessContentProvider provider = ProcessContentProviderFactory.get(processInfoHolder_.getProcessInfo());
		if (provider.isValid()) {
			List<String> artifacts;
			String stepName = cStepNameText_.getText();
			TopEventType type = TopEventType.valueOf(cErrorTypeCombo_.getText());
			if (type == TopEventType.WRONG_INPUT) {
				artifacts = provider.getInParameterNames(stepName);
			}
			else {
				artifacts = provider.getOutParameterNames(stepName);
			}
			
			DefaultContentProposalProvider artifactProvider = (DefaultContentProposalProvider)provider.getParameterNameContentProvider();
			artifactProvider.resetContent(artifacts);
		}
	}
	
	@Override
	public void createControl(){
		Composite composite = new Composite(getParent(), SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("Step pattern:");
		label.setLayoutData(new GridData());

		// Step Name
		cStepNameText_ = new Text(composite, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		cStepNameText_.setLayoutData(gd);
		cStepNameText_.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Text that does not parse leaves topEventDef_ with no pattern, which validation
				// reports as an error. The description, proposals and validation still refresh.
				try{
					StepPattern p = StepPatternSerialization.parse(cStepNameText_.getText());
					topEventDef_.setStepPattern(p);
				}
				catch(Exception ex) {
					topEventDef_.setStepPattern(new StepPattern());
				}
				// The model is updated first, so the description, proposals and validation below
				// all see the new pattern.
				cDescriptionText_.setText(topEventDef_.getDescription());
				updateArtifactProposal();
				validate();
				setDirty();
			}
		});

		// Artifact Name
		label = new Label(composite, SWT.NONE);
		label.setText("Artifact name:");
		gd = new GridData();
		label.setLayoutData(gd);
		
		cArtifactNameText_ = new Text(composite, SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		cArtifactNameText_.setLayoutData(gd);
		cArtifactNameText_.addModifyListener(new ModifyListener() {	
			@Override
			public void modifyText(ModifyEvent e) {
				// The name is stored as typed; proposals are not reloaded here because they depend
				// only on the step and the type.
				topEventDef_.setArtifactName(cArtifactNameText_.getText());
				cDescriptionText_.setText(topEventDef_.getDescription());
				validate();
				setDirty();
			}
		});

		// Error Type
		label = new Label(composite, SWT.NONE);
		label.setText("Error Type:");
		label.setLayoutData(new GridData());
		
		cErrorTypeCombo_ = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData();
		gd.horizontalSpan = 2;
		cErrorTypeCombo_.setLayoutData(gd);
		for (TopEventType type : TopEventType.values()) {
			cErrorTypeCombo_.add(type.toString());
		}
		// Shows the first TopEventType constant until initialize selects the model's type.
		cErrorTypeCombo_.select(0);
		cErrorTypeCombo_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new type changes which parameters are proposed, so the artifact proposals are
				// reloaded.
				topEventDef_.setType(TopEventType.valueOf(cErrorTypeCombo_.getText()));
				cDescriptionText_.setText(topEventDef_.getDescription());
				updateArtifactProposal();
				setDirty();
			}
		});

		// Empty row as separator
		label = new Label(composite, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);
		
		// Description
		label = new Label(composite, SWT.NONE);
		label.setText("Description:");
		label.setLayoutData(new GridData());
		
		// Shows topEventDef_.getDescription(), refreshed by each listener above.
		cDescriptionText_ = new Text(composite, SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		cDescriptionText_.setLayoutData(gd);

		setText(getTabName());
		setControl(composite);
	}
	
	/**
	 * Checks the current definition against the process content and shows the result as the tab's
	 * message.
	 */
	@Override
	public void validate() {	
		@SuppressWarnings("deprecation")
		ProcessContentProvider contentProvider = ProcessContentProviderFactory.get(processInfoHolder_.getProcessInfo());
		
		ValidationResult ret = ModelValidator.validate(topEventDef_, contentProvider);
		setMessage(ret);
	}
}
