/*
 * Settings tab that shows a Constraints list of property files in a two-column table and lets the
 * user add or remove entries. createControl builds a bordered box holding the table and a column
 * of buttons. initialize must run after createControl, because it feeds the constraints into the
 * viewer that createControl creates. Add picks a .qre or .per file and appends a matching property
 * info, and Remove finds entries by rebuilding the full path from the table's name and path
 * columns. Both mark the tab dirty, fire a change event and refresh the table; validation reports
 * OK.
 */
package laser.littlejil.analysis.ui.editors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.Constraints;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropertyFormat;
import laser.littlejil.analysis.verification.configuration.QrePropertyInfo;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ConstraintsSettingTab extends SettingTab {
	private Composite container_;
	private TableViewer tableViewer_;
	private Constraints constraints_;
	/**
	 * Table area height in pixels; setHeight has an effect only if it is called before
	 * createControl.
	 */
	private int height_ = 300;
	
	public static final String ID = "Constraints";
		
	public ConstraintsSettingTab(CTabFolder parent, int style) {
		super(parent, style);
		this.setTabName(ID);
	}
	
	/**
	 * createControl must have run first, since tableViewer_ is created there.
	 */
	public void initialize(final Constraints constraints) {
		this.constraints_ = constraints;
		tableViewer_.setInput(this.constraints_);
	}
	
	public void setHeight(int height) {
		this.height_ = height;
	}
	
	@Override
	public void createControl() {
		final Composite container = new Composite(this.getParent(), SWT.NONE);
        container.setLayout(new GridLayout());
        container.setLayoutData(new GridData());
        
        // The box is 600 pixels wide and five pixels taller than the table height, for example 305
        // for the default of 300.
        Composite box = BorderComposite.createBox(container,600,height_+5,1);
        // The layout has three columns, but only the table and the button composite are added, so
        // they sit side by side.
        GridLayout layout = new GridLayout(3, false);
        box.setLayout(layout);   
        
        createConstraintTable(box);
        createConstraintTableButtons(box);
        
        box.pack();
        setText(getTabName());
        setControl(container);
	}

	
	private void createConstraintTableButtons(final Composite container) {
        // The container is stored so the Add handler can use its shell as the parent of the file
        // dialog.
        this.container_ = container;
        Composite buttonComposite = new Composite(container, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		buttonComposite.setLayoutData(gd);
		
	    // Create Add button
		Button addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setText("Add...   ");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		addButton.setLayoutData(gd);
		addButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				String[] extensions = {"*.qre", "*.per"};
		    	FileDialog dialog = new FileDialog(container_.getShell(), SWT.OPEN);
		    	dialog.setFilterExtensions(extensions);
		    	String fileName = dialog.open();
		    	// dialog was cancelled
		    	if (fileName == null)
		    		return;
		    	
		    	// check if file is valid
		    	File file = new File(fileName);
		    	// A path that does not exist is ignored without any message.
		    	if (!file.exists())
		    		return;
		    	
		    	// create entry
		    	if (fileName.endsWith(PropertyFormat.QRE.getExtension())) {
		    		QrePropertyInfo qInfo = new QrePropertyInfo();

		    		qInfo.setFileName(fileName);
			    	constraints_.add(qInfo);
		    	} else {
		    		// default to PER
		    		PerPropertyInfo pInfo = new PerPropertyInfo();
		    		pInfo.setFileName(fileName);
		    		constraints_.add(pInfo);
		    	}
		    	
		    	// The model is updated before listeners are notified, so they see the new entry,
		    	// and the table redraw comes last.
		    	setDirty();
		    	fireChangeEvent(new ChangeEvent(constraints_));
		    	tableViewer_.refresh();
			}
	    });
		
		// Create Remove button
		Button removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setText("Remove...");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionAdapter() {
		      public void widgetSelected(SelectionEvent e) {
		        Table table = tableViewer_.getTable();
		        int[] indices = table.getSelectionIndices();
		        for (int index : indices) {
		        	TableItem item = table.getItem(index);
		        	// Rebuilds the full path from the Path and File Name columns, which
		        	// getColumnText split with File.getParent and getName. For example, /a/b.per
		        	// shows as b.per and /a, and is joined back into /a/b.per.
		        	String fileName = item.getText(1) + File.separator + item.getText(0);
		        	IPropertyInfo constraint = constraints_.getConstraint(fileName);
		        	// A row whose rebuilt path matches no constraint is skipped rather than
		        	// causing an error.
		        	if (constraint != null)
		        		constraints_.remove(constraint);
					
		        }
		        setDirty();
		        fireChangeEvent(new ChangeEvent(constraints_));
		        // The rows are removed from the viewer by index as well as from the model, and
		        // then the viewer is refreshed.
		        tableViewer_.remove(indices);
		    	tableViewer_.refresh();
		      }
		});
	}	
	
	private void createConstraintTable(Composite container) {
		// composite
		Composite composite = new Composite(container, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL); 
		gd.verticalAlignment = SWT.BEGINNING; 
		gd.heightHint = this.height_;
		composite.setLayoutData(gd);
		
		// SINGLE selection means the Remove loop handles at most one row.
		tableViewer_ = new TableViewer(composite, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer_.setContentProvider(new IStructuredContentProvider() {

			@Override
			public void dispose() {
			}

			@Override
			public Object[] getElements(Object inputElement) {
				// The input must be a Constraints instance, as set by initialize.
				Constraints list = (Constraints)inputElement;
				return list.toArray();
			}

			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
		});
		tableViewer_.setLabelProvider(new ITableLabelProvider() {
			List<ILabelProviderListener> listeners = new ArrayList<ILabelProviderListener>();
			
			@Override
			public void addListener(ILabelProviderListener listener) {
				listeners.add(listener);
			}

			@Override
			public void dispose() {
			}

			@Override
			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			@Override
			public void removeListener(ILabelProviderListener listener) {
				listeners.remove(listener);
			}
			
			@Override
			public Image getColumnImage(Object element, int columnIndex) {
				return null;
			}

			@Override
			public String getColumnText(Object element, int columnIndex) {
				IPropertyInfo info = (IPropertyInfo)element;
				File file = new File(info.getFileName());
				// Column 0 shows the file name and column 1 the parent directory; any other index
				// gets an empty string.
				switch (columnIndex) {
				case 0:
					return file.getName();
				case 1: 
					return file.getParent();
				}
				return "";
			}
		});
        
        // create table
        Table table = tableViewer_.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));

        TableColumn column0 = new TableColumn(table, SWT.LEFT);
        column0.setWidth(160);
        column0.setText("File Name");

        TableColumn column1 = new TableColumn(table, SWT.LEFT);
        column1.setWidth(280);
        column1.setText("Path");

        table.setHeaderVisible(true);
	}
		

	@Override
	public void validate() {
		setMessage(ValidationResult.OK);
	}
	
}
