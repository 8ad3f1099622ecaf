/*
 * Shows the events of one minimal cut set in a modal dialog and lets the user build and export a
 * mini fault tree from that cut set. The constructor keeps the cut set, fault tree and description
 * templates, and derives an event description generator from the tree. createDialogArea gives the
 * cut set to a table viewer, whose content provider turns it into one description string per row
 * with that generator. The export link builds a new fault tree from the cut set and the original
 * tree and passes it to an export dialog. Both images are created with each dialog instance and
 * disposed in close.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;
import laser.littlejil.analysis.fta.qualitative.mcs.MiniFaultTreeGenerator;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

public class MCSDialog extends Dialog {
	/**
	 * Created eagerly for each dialog instance, so close must dispose it; every table row shows
	 * this same icon.
	 */
	private Image eventImage_ = LJAnalysisPlugin.getImageDescriptor("icons/event.gif").createImage();
	private Image exportImage_ = LJAnalysisPlugin.getImageDescriptor("icons/export.gif").createImage();
	private MinimalCutSet mcs_;
	/**
	 * Derived once in the constructor from the fault tree and the templates, then used by the
	 * content provider to build each row's text.
	 */
	private AbstractEventDescGenerator eventDescGenerator_;
	private IFaultTree faultTree_;
	private EventDescriptionTemplates eventDescTemplates_;
	private TableViewer eventViewer_;

	protected MCSDialog(Shell parentShell, MinimalCutSet mcs, IFaultTree faultTree, EventDescriptionTemplates eventDescTemplates) {
		super(parentShell);
		this.mcs_ = mcs;
		this.faultTree_ = faultTree;
		this.eventDescTemplates_ = eventDescTemplates;
		eventDescGenerator_ = faultTree.getEventDescGenerator(eventDescTemplates_);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		
		Label label = new Label(composite, SWT.LEFT);
		GridData gd = new GridData();
		// This empty label spans both grid columns and is 5 pixels high, serving only as top
		// spacing.
		gd.heightHint = 5;
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		
		label = new Label(composite, SWT.LEFT);
		int eventNo = mcs_.size(false);
		// Singular wording is used only for exactly one event; a count of 0 or more than one takes
		// the plural sentence.
		if(eventNo==1) 
			label.setText("There is only 1 event in this minimal cut set:");
		else
			label.setText("There are "+mcs_.size(false)+" events in this minimal cut set:");
		gd = new GridData();
		gd.heightHint = 25;
		gd.horizontalSpan = 2;
		label.setLayoutData(gd);
		
		eventViewer_ = new TableViewer(composite, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER);
		eventViewer_.setContentProvider(new IStructuredContentProvider(){
			@Override
			public Object[] getElements(Object inputElement) {
				// The viewer's input must be a MinimalCutSet, which the end of this method
				// supplies; each string in its description list becomes one row.
				return ((MinimalCutSet)inputElement).toStringList(false, eventDescGenerator_).toArray();
			}
			@Override
			public void dispose() {
				
			}
			@Override
			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
								
			}	
		});
		
		// There is a single column and getText is not overridden, so ColumnLabelProvider's default
		// shows each element's toString, which is the description string itself.
		TableViewerColumn column = new TableViewerColumn(eventViewer_, SWT.NONE);
        column.getColumn().setWidth(415);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
			public Image getImage(Object element) {
            	return eventImage_;
            }
        });
        
		final Table table = eventViewer_.getTable();
		gd = new GridData();
		gd.widthHint = 500;
		gd.heightHint = 300;
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		// The header is visible even though the column is given no title.
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		label = new Label(composite, SWT.LEFT);
		// The icon and the link fill the two grid columns of the last row.
		label.setImage(exportImage_);
		gd = new GridData();
		gd.widthHint = 30;
		gd.heightHint = 30;
		label.setLayoutData(gd);

		Link link = new Link(composite, SWT.NONE);
		String text = "<a>Generate and Export</a> the mini-fault tree to .graphml/.dot file";
		link.setText(text);
		gd = new GridData();
		link.setLayoutData(gd);
		link.addListener(SWT.Selection, new Listener(){
			public void handleEvent(Event event) {
				// Each click generates a fresh mini tree from the cut set and the full tree, then
				// opens the export dialog over this dialog's shell with the same templates.
				MiniFaultTreeGenerator generator = new MiniFaultTreeGenerator(mcs_, faultTree_);
				IFaultTree faultTree = generator.generate();
				FaultTreeExportDialog dialog = new FaultTreeExportDialog(composite.getShell(), faultTree, eventDescTemplates_);
				dialog.open();
			}
		});

		// The input is set only after the content provider and column exist, so the rows are built
		// with both; refresh then re-reads the elements.
		eventViewer_.setInput(mcs_);
		eventViewer_.refresh();
		
		getShell().setText("Minimal Cut Set");
		return composite;
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		// Only an OK button is offered, and it is the default button; there is no Cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * The dialog's two images go with it.
	 */
	@Override
	public boolean close() {
		// super.close runs first, so the widgets that show the images are gone before the images
		// are disposed.
		boolean closed = super.close();
		eventImage_.dispose();
		exportImage_.dispose();
		return closed;
	}

}
