/*
 * A modal dialog for entering a step name and an integer bound, which fill a BoundInfo. The fields
 * start from the current BoundInfo, so setBound before open pre-fills them. Each edit updates the
 * BoundInfo immediately. OK stays disabled until the step name is non-empty. Cancel leaves
 * getBound returning null.
 */
package laser.littlejil.analysis.ui.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SpecificBoundDialog extends Dialog {
	private BoundInfo boundInfo_;
	private Button ok_;
	private Text stepName_;
	private Text bound_;

	protected SpecificBoundDialog(Shell parentShell) {
		super(parentShell);
		boundInfo_ = new BoundInfo();
	}

	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		Label label = new Label(composite, SWT.NONE);
		label.setText("Step Name:");
		stepName_ = new Text(composite, SWT.SINGLE | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		stepName_.setLayoutData(gd);
		// The text is set before the listener is attached, so the initial value does not reach
		// checkComplete while ok_ is still unset.
		stepName_.setText(boundInfo_.getStepName());
		stepName_.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				stepNameChanged();
			}
		});
		label = new Label(composite, SWT.NONE);
		label.setText("Bound:");
		bound_ = new Text(composite, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		bound_.setLayoutData(gd);
		bound_.setText(Integer.toString(boundInfo_.getBound()));
		bound_.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				boundChanged();
			}
		});
		return composite;
	}

	private void stepNameChanged() {
		boundInfo_.setStepName(stepName_.getText());
		checkComplete();
	}

	private void boundChanged() {
		try {
			// Text that is not an integer is undone by restoring the last good bound. For example,
			// typing "12a" after "12" puts "12" back. Clearing the field also fails to parse and
			// restores the old value. The restore fires this listener again with a parseable
			// value.
			boundInfo_.setBound(Integer.parseInt(bound_.getText()));
			checkComplete();
		} catch (NumberFormatException e) {
			bound_.setText(Integer.toString(boundInfo_.getBound()));
		}

	}

	private void checkComplete() {
		// Only the step name decides completeness; any parsed bound, negative or zero included, is
		// accepted.
		if (!stepName_.getText().equals(""))
			ok_.setEnabled(true);
		else
			ok_.setEnabled(false);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		ok_ = getButton(IDialogConstants.OK_ID);
		// OK starts disabled, even when setBound pre-filled a step name, until the name field is
		// edited.
		ok_.setEnabled(false);
	}

	protected void cancelPressed() {
		// A null result is how callers tell a cancelled dialog from a confirmed one.
		boundInfo_ = null;
		super.cancelPressed();
	}

	public BoundInfo getBound() {
		return boundInfo_;
	}

	public void setBound(BoundInfo boundinfo) {
		boundInfo_ = boundinfo;
	}
}
