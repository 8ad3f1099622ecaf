/*
 * Builds a titled group for editing one set of step bounds: a default-bound field, a two-column
 * table of step-specific bounds, and Add, Remove and Modify buttons that open a
 * SpecificBoundDialog. Every edit is written straight into the IStepBoundInfo model and the owning
 * SettingTab is marked dirty, so there is no separate apply step. createControl must run before
 * setStepBoundInfo, because setStepBoundInfo fills the widgets that createControl creates, and the
 * listeners write into the model it supplies.
 */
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

public class SpecificBoundTabComponent {
	private String title_;
	private Group group_;
	private Text defaultBoundText_;
	private Table boundTable_;
	private String[] colNames = { "Step Name", "Bound" };
	/**
	 * Model that receives every edit; it is assigned only by setStepBoundInfo, and the widgets
	 * keep no copy of it apart from the displayed text.
	 */
	private IStepBoundInfo bound_;
	
	/**
	 * May be null, in which case setDirty does nothing.
	 */
	private SettingTab tabContainer_;
	
	public SpecificBoundTabComponent(String title, SettingTab tabContainer) {
		title_ = title;
		tabContainer_ = tabContainer;
	}
	
	private void setDirty() {
		if (tabContainer_ != null) {
			tabContainer_.setDirty();
		}
	}
	
	public void setStepBoundInfo(IStepBoundInfo bound) {
		// Assigned before the text is set, because setText fires the modify listener, which reads
		// bound_, writes the same default back and calls setDirty.
		bound_ = bound;
		defaultBoundText_.setText(Integer.toString(bound.getDefaultBound()));
		// Rows are rebuilt from scratch, one for each step returned by getAllSpecificSteps, each
		// showing that step's getBound value.
		boundTable_.removeAll();
		for (String step : bound.getAllSpecificSteps()) {
			new TableItem(boundTable_, SWT.NONE).setText(new String[] { step, Integer.toString(bound.getBound(step)) });
		}
	}
	
	public void createControl(Composite parent) {
		group_ = new Group(parent, SWT.NONE);
		group_.setText(title_);

		GridData gd = new GridData();
		gd.heightHint = 150;
		gd.widthHint = 600;
		group_.setLayoutData(gd);

		GridLayout layout = new GridLayout(3, false);
		group_.setLayout(layout);

		Label label = new Label(group_, SWT.LEFT);
		label.setText("&Default Bound:");

		defaultBoundText_ = new Text(group_, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		defaultBoundText_.setLayoutData(gd);
		// Set before the listener is attached, so this initial text sends no modify event to
		// bound_ while it is still unset.
		defaultBoundText_.setText("1");
		defaultBoundText_.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// A keystroke that leaves a valid integer is stored at once. Anything
				// Integer.parseInt rejects, including an empty field or a lone "-", puts the
				// current default back, so deleting "5" shows "5" again.
				try {
					int b = Integer.parseInt(defaultBoundText_.getText());
					bound_.setDefaultBound(b);
					setDirty();
				} catch (NumberFormatException ex) {
					defaultBoundText_.setText(Integer.toString(bound_.getDefaultBound()));
				}
			}
		});

		Label excludesLabel = new Label(group_, SWT.NONE);
		excludesLabel.setText("Excludes:");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		excludesLabel.setLayoutData(gd);

		boundTable_ = new Table(group_, SWT.BORDER
				| SWT.SINGLE | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		boundTable_.setLayoutData(gd);
		boundTable_.setLinesVisible(true);
		boundTable_.setHeaderVisible(true);

		TableColumn stepNameColumn = new TableColumn(boundTable_, SWT.NONE);
		stepNameColumn.setWidth(280);
		stepNameColumn.setText(colNames[0]);

		TableColumn boundColumn = new TableColumn(boundTable_, SWT.NONE);
		boundColumn.setWidth(180);
		boundColumn.setText(colNames[1]);

		// Column of action buttons beside the table
		Composite buttonComposite = new Composite(group_, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(1, false));
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayoutData(gd);
		
		Button addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText("Add...   ");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addButton.setLayoutData(gd);
		addButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				addBound();
			}
		});
		
		Button removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText("Remove...");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeButton.setLayoutData(gd);
		removeButton.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				removeBound();
			}
		});

		Button modifyButton = new Button(buttonComposite, SWT.PUSH);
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
	 * Opens the dialog pre-filled from the first selected row and applies the result by step name.
	 * A row that already has the returned name gets its bound replaced; otherwise a new row is
	 * appended. Either way bound_ is updated and the container is marked dirty, while Cancel
	 * changes nothing.
	 */
	private void modifyBound() {
		TableItem[] selections = boundTable_.getSelection();
		if (selections.length == 0) {
			System.out.print("Select one bound");
			return;
		}

		BoundInfo boundInfo = new BoundInfo();
		boundInfo.setStepName(selections[0].getText(0));
		// Column 1 is only ever written with Integer.toString, so parsing it back succeeds.
		boundInfo.setBound(Integer.parseInt(selections[0].getText(1)));

		SpecificBoundDialog dialog = new SpecificBoundDialog(group_.getShell());
		dialog.setBound(boundInfo);
		dialog.setBlockOnOpen(true);
		int ret = dialog.open();
		if (ret == Window.OK) {
			boundInfo = dialog.getBound();

			for (TableItem existing: boundTable_.getItems()) {
				if (boundInfo.getStepName().equals(existing.getText(0))) {
					existing.setText(1, Integer.toString(boundInfo.getBound()));
					bound_.setBound(boundInfo.getStepName(), boundInfo.getBound());
					setDirty();
					return;
				}
			}
			
			TableItem item = new TableItem(boundTable_, SWT.NONE);
			item.setText(0, boundInfo.getStepName());
			item.setText(1, Integer.toString(boundInfo.getBound()));
			bound_.setBound(boundInfo.getStepName(), boundInfo.getBound());
			
			setDirty();
		}
	}
	
	/**
	 * A step name already in the table is ignored without touching bound_, so Add never overwrites
	 * an existing bound; Modify does that.
	 */
	private void addBound() {
		SpecificBoundDialog dialog = new SpecificBoundDialog(group_.getShell());
		dialog.setBlockOnOpen(true);
		int ret = dialog.open();
		if (ret == Window.OK) {
			BoundInfo boundInfo = dialog.getBound();
			
			for (TableItem existing: boundTable_.getItems()) {
				if (boundInfo.getStepName().equals(existing.getText(0))) {
					return;
				}
			}

			TableItem item = new TableItem(boundTable_, SWT.NONE);
			item.setText(0, boundInfo.getStepName());
			item.setText(1, Integer.toString(boundInfo.getBound()));
			bound_.setBound(boundInfo.getStepName(), boundInfo.getBound());
			
			setDirty();
		}
	}
	
	/**
	 * Each selected step has its bound reset in bound_ before its row is removed; the table is
	 * single-selection, so there is at most one index.
	 */
	private void removeBound() {
		int[] indices = boundTable_.getSelectionIndices();
		if (indices.length == 0) {
			return;
		}

		for (int index : indices) {
			TableItem item = boundTable_.getItem(index);
			bound_.resetBound(item.getText(0));
			boundTable_.remove(index);
		}
		
		setDirty();
	}
	
	/**
	 * Always passes; the default-bound field keeps only values that parse as integers.
	 */
	public boolean validate() {
		return true;
	}

}
