package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.translation.configuration.IStepBoundInfo;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Editor for one step-bound setting: a default bound plus a table of per-step bounds, all written
 * straight into the IStepBoundInfo given by setStepBoundInfo, which must be set before the user
 * edits anything.
 */
public class SpecificBoundTabComponent {
	private String title_;
	private Group group_;
	private Text defaultBoundText_;
	private Table bindingList_;
	private String[] colNames = { "Step Name", "Bound" };
	private IStepBoundInfo bound_;
	
	private SettingTab tabContainer_;
	
	public SpecificBoundTabComponent(String title, SettingTab tabContainer) {
		title_ = title;
		tabContainer_ = tabContainer;
	}
	
	/**
	 * A null container is allowed, so the component can be used outside a tab; edits are then not
	 * reported anywhere.
	 */
	private void setDirty() {
		if (tabContainer_ != null) {
			tabContainer_.setDirty();
		}
	}
	
	public void setStepBoundInfo(IStepBoundInfo bound) {
		bound_ = bound;
		defaultBoundText_.setText(Integer.toString(bound.getDefaultBound()));
		bindingList_.removeAll();
		for (String step : bound.getAllSpecificSteps()) {
			new TableItem(bindingList_, SWT.NONE).setText(new String[] { step, Integer.toString(bound.getBound(step)) });
		}
	}
	
	public void createControl(Composite parent) {
		group_ = new Group(parent, SWT.NONE);
		group_.setText(title_);

		GridData gd = new GridData();
		gd.heightHint = 150;
		gd.widthHint = 600;
		group_.setLayoutData(gd);

		// Three columns: row one is label and text with the third cell empty, since the
		// "Excludes:" label spans all three and starts a new row. The table then spans two columns
		// and the button column fills the third.
		GridLayout layout = new GridLayout(3, false);
		group_.setLayout(layout);

		Label label = new Label(group_, SWT.LEFT);
		label.setText("&Default Bound:");

		defaultBoundText_ = new Text(group_, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		defaultBoundText_.setLayoutData(gd);
		// Set before the listener is attached, so this initial value never reaches bound_.
		defaultBoundText_.setText("1");
		defaultBoundText_.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Text that is not an integer, including an empty field, is replaced at once by
				// the last accepted default. That setText fires this listener again, but the
				// restored text parses, so it does not loop.
				try {
					int b = Integer.parseInt(defaultBoundText_.getText());
					bound_.setDefaultBound(b);
					setDirty();
				} catch (NumberFormatException ex) {
					defaultBoundText_.setText(Integer.toString(bound_.getDefaultBound()));
				}
			}
		});

		Label hint_ = new Label(group_, SWT.NONE);
		hint_.setText("Excludes:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		hint_.setLayoutData(gd);

		bindingList_ = new Table(group_, SWT.BORDER
				| SWT.SINGLE | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		bindingList_.setLayoutData(gd);
		bindingList_.setLinesVisible(true);
		bindingList_.setHeaderVisible(true);

		// Column 0 holds the step name and column 1 the bound as decimal text; modifyBound parses
		// column 1 back into an int.
		TableColumn column1 = new TableColumn(bindingList_, SWT.NONE);
		column1.setWidth(280);
		column1.setText(colNames[0]);

		TableColumn column2 = new TableColumn(bindingList_, SWT.NONE);
		column2.setWidth(180);
		column2.setText(colNames[1]);

		// Column of action buttons beside the table
		Composite container2 = new Composite(group_, SWT.NONE);
		container2.setLayout(new GridLayout(1, false));
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		container2.setLayoutData(gd);
		
		Button addButton = new Button(container2, SWT.PUSH);
		addButton.setText("Add...   ");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addButton.setLayoutData(gd);
		addButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				addbound();
			}
		});
		
		Button removeButton = new Button(container2, SWT.PUSH);
		removeButton.setText("Remove...");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeButton.setLayoutData(gd);
		removeButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				removebound();
			}
		});

		Button modifyButton = new Button(container2, SWT.PUSH);
		modifyButton.setText("Modify...");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		modifyButton.setLayoutData(gd);
		modifyButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				modifyBound();
			}
		});
	}
	
	/**
	 * Only the first selected row is edited. If the dialog returns a name already in the table,
	 * that row is updated. A name not in the table gets a new row, and the selected row stays as
	 * it was.
	 */
	private void modifyBound() {
		TableItem[] selections = bindingList_.getSelection();
		if (selections.length == 0) {
			System.out.print("Select one bound");
			return;
		}

		BoundInfo boundinfo = new BoundInfo();
		boundinfo.setStepName(selections[0].getText(0));
		boundinfo.setBound(Integer.parseInt(selections[0].getText(1)));

		SpecificBoundDialog dialog = new SpecificBoundDialog(group_.getShell());
		dialog.setBound(boundinfo);
		dialog.setBlockOnOpen(true);
		int ret = dialog.open();
		if (ret == Window.OK) {
			boundinfo = dialog.getBound();

			for (TableItem existing: bindingList_.getItems()) {
				if (boundinfo.getStepName().equals(existing.getText(0))) {
					existing.setText(1, Integer.toString(boundinfo.getBound()));
					bound_.setBound(boundinfo.getStepName(), boundinfo.getBound());
					setDirty();
					return;
				}
			}
			
			TableItem item = new TableItem(bindingList_, SWT.NONE);
			item.setText(0, boundinfo.getStepName());
			item.setText(1, Integer.toString(boundinfo.getBound()));
			bound_.setBound(boundinfo.getStepName(), boundinfo.getBound());
			
			setDirty();
		}
	}
	
	/**
	 * A step name that is already listed is ignored, and its existing bound is kept.
	 */
	private void addbound() {
		SpecificBoundDialog dialog = new SpecificBoundDialog(group_.getShell());
		dialog.setBlockOnOpen(true);
		int ret = dialog.open();
		if (ret == Window.OK) {
			BoundInfo boundinfo = dialog.getBound();
			
			for (TableItem existing: bindingList_.getItems()) {
				if (boundinfo.getStepName().equals(existing.getText(0))) {
					return;
				}
			}

			TableItem item = new TableItem(bindingList_, SWT.NONE);
			item.setText(0, boundinfo.getStepName());
			item.setText(1, Integer.toString(boundinfo.getBound()));
			bound_.setBound(boundinfo.getStepName(), boundinfo.getBound());
			
			setDirty();
		}
	}
	
	private void removebound() {
		int[] indices = bindingList_.getSelectionIndices();
		if (indices.length == 0) {
			return;
		}

		// The step name is read from the row before the row is removed, because the model entry is
		// reset by that name. The table is single-select, so this loop sees at most one index.
		for (int index : indices) {
			TableItem item = bindingList_.getItem(index);
			bound_.resetBound(item.getText(0));
			bindingList_.remove(index);
		}
		
		setDirty();
	}
	
	public boolean validate() {
		return true;
	}

}
