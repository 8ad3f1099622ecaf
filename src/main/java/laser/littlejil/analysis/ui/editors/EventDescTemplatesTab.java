/*
 * Builds an editor tab that lists the event kind names of an EventDescriptionTemplates object and
 * lets the user edit the description template of the selected kind. createControl must run before
 * initialize, because initialize hands the templates to the table viewer that createControl
 * creates. Each row shows a kind name and its comma-joined parameters. Selecting a row loads that
 * kind's template into the text field. Edits in the field are written back into the same templates
 * object and mark the tab dirty. validate checks nothing.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.List;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class EventDescTemplatesTab extends SettingTab {

	public static final String ID = "Event Description Templates";

	private TableViewer eventTblviewer_;
	private Text txtTemplate_;
	/**
	 * Shared by the anonymous providers and listeners below: the label provider reads parameters
	 * from it and the modify listener writes templates into it, so edits change the very object
	 * passed to initialize.
	 */
	private EventDescriptionTemplates eventDescTemplates_;

	public EventDescTemplatesTab(CTabFolder parent, int style) {
		super(parent, style);
		setTabName(ID);
	}

	public void initialize(EventDescriptionTemplates templates) {
		this.eventDescTemplates_ = templates;
		// Setting the input makes the content provider ask this object for its event kind names,
		// which become the table rows; refresh then redraws them.
		this.eventTblviewer_.setInput(eventDescTemplates_);
		this.eventTblviewer_.refresh();
	}

	@Override
	public void createControl() {
		Composite composite = new Composite(getParent(), SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label label = new Label(composite, SWT.NONE);
		label.setText("Fault Tree Event Types:");
		label.setLayoutData(new GridData());

		eventTblviewer_ = new TableViewer(composite, SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER); 
		TableLayout tlayout = new TableLayout();
		// Weights 100 and 200 split the table width one third to the event type column and two
		// thirds to the parameters column, e.g. 100 and 200 pixels of a 300-pixel table.
		tlayout.addColumnData(new ColumnWeightData(100, true));
		tlayout.addColumnData(new ColumnWeightData(200, true));
		eventTblviewer_.getTable().setLayout(tlayout);
		eventTblviewer_.getTable().setLinesVisible(true);
		eventTblviewer_.getTable().setHeaderVisible(true);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.grabExcessHorizontalSpace = true;
		gd.heightHint = 120;
		eventTblviewer_.getTable().setLayoutData(gd);
		TableColumn column1 = new TableColumn(eventTblviewer_.getTable(), SWT.LEFT);
		column1.setText("Event Type");
		TableColumn column2 = new TableColumn(eventTblviewer_.getTable(), SWT.LEFT);
		column2.setText("Parameters");

		eventTblviewer_.setContentProvider(new IStructuredContentProvider() {

			// Each row element is a plain kind name string, which is why the label provider and
			// both listeners cast elements to String.
			public Object[] getElements(Object input) {
				EventDescriptionTemplates templates = (EventDescriptionTemplates)input;
				return templates.getAllEventKindNames().toArray();
			}

			public void dispose() { }

			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) { }

		});

		eventTblviewer_.setLabelProvider(new ITableLabelProvider() {

			// One image per label provider, shown only in the first column of every row and
			// released in dispose below.
			private Image eventImage = LJAnalysisPlugin.getImageDescriptor("icons/event.gif").createImage();

			public Image getColumnImage(Object element, int columnIndex) {
				if(columnIndex == 0) 
					return eventImage;
				else 
					return null;
			}

			public String getColumnText(Object element, int columnIndex) {
				String eventKindName = (String)element;
				switch(columnIndex) {
				case 0:
					return eventKindName;
				case 1:
					// Joins the parameter names with commas, e.g. a list a, b, c yields "a, b, c";
					// a single parameter is returned as it is.
					List<String> params = EventDescTemplatesTab.this.eventDescTemplates_.getParameters(eventKindName);
					String ret = params.get(0);
					for(int i = 1; i < params.size(); i++) {
						ret += ", " + params.get(i);
					}
					return ret; 
				default:
					return null;
				}
			}

			public void addListener(ILabelProviderListener listener) { }

			public void dispose() {
				if(eventImage != null) {
					eventImage.dispose();
					eventImage = null;
				}

			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) { }

		});

		eventTblviewer_.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				String selected = (String)selection.getFirstElement();
				// setText fires the modify listener below. There the text equals the stored
				// template, so loading a selection does not mark the editor dirty. An empty
				// selection (no template) empties the field.
				String template = eventDescTemplates_.getTemplate(selected);
				txtTemplate_.setText(template != null ? template : "");
			}

		});

		label = new Label(composite, SWT.NONE);
		label.setText("Description Template:");
		label.setLayoutData(new GridData());

		txtTemplate_ = new Text(composite, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 20;
		txtTemplate_.setLayoutData(gd);
		txtTemplate_.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Only the first selected kind is edited, even though the table lets several rows
				// be selected at once.
				IStructuredSelection selection = (IStructuredSelection)eventTblviewer_.getSelection();
				if(selection.isEmpty())
					return;
				String eventName = (String)selection.getFirstElement(); 
				String template = eventDescTemplates_.getTemplate(eventName);
				// When the stored template is null the comparison is skipped, so the current text,
				// even an empty one, is stored and the tab is marked dirty.
				if(template != null && template.equals(txtTemplate_.getText()))
					return;

				// Writes straight into the shared templates object, then setDirty flags the tab as
				// changed.
				eventDescTemplates_.setTemplate(eventName, txtTemplate_.getText());
				setDirty();
			}

		});

		// Read-only note telling the user which placeholders a template may contain.
		Text text = new Text(composite, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		text.setText("Note: \n    <step>, <artifact> and <exception> are parameters, representing the step, artifact and exception in the event. \n    They will be replaced by the corresponding step name, artifact name and exception name.");
		text.setLayoutData(new GridData());

		// The tab text is the ID, which the fault tree overview tab matches exactly to jump to
		// this tab.
		setText(getTabName()); 
		setControl(composite);
	}

	/**
	 * No checks; any template text is accepted.
	 */
	@Override
	public void validate() {
	}

}
