/*
 * Places two step-bound editors, for cardinality and recursion, in one tab and loads their models.
 * createControl must run before initialize, because initialize fills widgets that createControl
 * creates. Passing this tab as the editors' container makes any edit in either editor call this
 * tab's setDirty.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.translation.configuration.IStepBoundInfo;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class TranslatorSettingTab extends SettingTab {
	public static final String ID = "Translator Settings";

	private SpecificBoundTabComponent cardinalityBoundEditor_;
	private SpecificBoundTabComponent recursionBoundEditor_;

	public TranslatorSettingTab(CTabFolder parent, int style)
	{
		super(parent, style);
		setTabName(ID);
	}
	
	/**
	 * cBoundInfo goes to the cardinality editor and rBoundInfo to the recursion editor; the
	 * editors keep these objects and write edits straight into them.
	 */
	public void initialize(IStepBoundInfo cBoundInfo, IStepBoundInfo rBoundInfo) {		 
		cardinalityBoundEditor_.setStepBoundInfo(cBoundInfo);
		recursionBoundEditor_.setStepBoundInfo(rBoundInfo);
	}
	
	@Override
	public void createControl() {
		Composite container = new Composite(getParent(), SWT.NONE);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		container.setLayoutData(new GridData());
		
		cardinalityBoundEditor_ = new SpecificBoundTabComponent("Cardinality Bound", this);
		cardinalityBoundEditor_.createControl(container);

		recursionBoundEditor_ = new SpecificBoundTabComponent("Recursion Bound", this);
		recursionBoundEditor_.createControl(container);

		setText(getTabName());
		setControl(container);
	}

	@Override
	public void validate() {
		// Always reports OK, whatever the bound editors hold.
		setMessage(ValidationResult.OK);		
	}
	
}
