/*
 * Shows an Eclipse editor for one fault tree analysis setting. init loads the saved fault tree
 * derivation results from the "fta" folder under the setting's output directory, and
 * createPartControl builds a page that exports the tree, computes minimal cut sets and lists them
 * in a sortable table. Computed cut sets are written to the "MCSs" file in that same folder and
 * read back when the page is built, so an earlier result appears at once and the button reads
 * Recompute. The event description generator made in init is shared by the table labels and the
 * text export, so init has to run before the controls are created.
 */
package laser.littlejil.analysis.ui.editors;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.fta.derivation.FaultTreeDerivationResults;
import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSet;
import laser.littlejil.analysis.fta.qualitative.mcs.MinimalCutSets;
import laser.littlejil.analysis.translation.utils.FileUtils;
import laser.littlejil.analysis.ui.launcher.MCSComputationOperation;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class FaultTreeAnalyzingEditor extends EditorPartWithHeader {
	public static final String ID = "laser.littlejil.analysis.ui.FaultTreeAnalyzingEditor";
	/**
	 * File name inside the fta output folder; saveMCSs writes it and loadMCSs reads it, and both
	 * build the path the same way, so the two must stay in step.
	 */
	private static String MCSS_FILE = "MCSs";
	
	/**
	 * The image is created when the editor object is constructed and is released in dispose.
	 */
	private Image exportImage_ = LJAnalysisPlugin.getImageDescriptor("icons/export.gif").createImage();
	private Button computeMCSs_;
	
	private TableViewer MCSViewer_;
	
	private LJFTASettingHolder ftaSettingHolder_;
	private AbstractEventDescGenerator eventDescGenerator_;
	private FaultTreeDerivationResults faultTreeResults_;
	
	public FaultTreeAnalyzingEditor() {
		super();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Any other input type is rejected before the site is set, because the setting holder is
		// read from this input.
		if(!(input instanceof FaultTreeAnalyzingEditorInput))
			throw new PartInitException("Invalid Input: Must be FTAResultViewerInput");
		setSite(site);
		setInput(input);
		
		ftaSettingHolder_ = ((FaultTreeAnalyzingEditorInput)input).getSettingHolder();
		
		//load fault tree derivation result
		String directory = FileUtils.appendPath(ftaSettingHolder_.getOutputDirFullName(), "fta");
		// Any exception while loading the results or building the generator is turned into a
		// PartInitException, so a load error stops the editor from opening.
		try {
			faultTreeResults_ = FaultTreeDerivationResults.load(directory);
			eventDescGenerator_ = faultTreeResults_.getFaultTree().
									getEventDescGenerator(ftaSettingHolder_.getEventDescTemplates());
		} catch (Exception e) {
			throw new PartInitException("Unable to load the fault derivation results");
		}
	}
	
	@Override
	public void createPartControl(Composite parent) {
		final Composite box = createControl(parent);
				
		//////////Exporting
		Group exportGroup = new Group(box, SWT.NONE);
		exportGroup.setText("Fault Tree");
		exportGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		exportGroup.setLayout(new GridLayout(2, false));
		
		Label label = new Label(exportGroup, SWT.LEFT);
		label.setImage(exportImage_);
		GridData gd = new GridData();
		gd.widthHint = 30;
		gd.heightHint = 30;
		label.setLayoutData(gd);
		
		Link link = new Link(exportGroup, SWT.NONE);
		String text = "<a>Export</a> the fault tree to .graphml/.dot file";
		link.setText(text);
		link.setLayoutData(new GridData());		
		// Opens the export dialog on the tree held in faultTreeResults_; the dialog picks the
		// output format from the file extension.
		link.addListener (SWT.Selection, new Listener () {
			public void handleEvent(Event event) { 
				FaultTreeExportDialog dialog = new FaultTreeExportDialog(box.getShell(),
						faultTreeResults_.getFaultTree(),
						ftaSettingHolder_.getEventDescTemplates());
				dialog.open();
			}
		});
		
		//////////Minimal Cut Sets
		Group mcsGroup = new Group(box, SWT.NONE);
		mcsGroup.setText("Minimal Cut Sets");
		mcsGroup.setLayoutData(new GridData(GridData.FILL_BOTH));
		mcsGroup.setLayout(new GridLayout(2, false));
		
		computeMCSs_ = new Button(mcsGroup, SWT.PUSH);
		computeMCSs_.setText(" Compute ");
		computeMCSs_.setLayoutData(new GridData());
		
		computeMCSs_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// A new operation is built on each click. run(true, true, op) runs it off the UI
				// thread and lets the user cancel, and the call returns only when the operation
				// ends, so getMCSs can be read straight after.
				MCSComputationOperation op = new MCSComputationOperation(faultTreeResults_);
				try {
					long start = Calendar.getInstance().getTimeInMillis();
					System.out.println("Compute MCSs...");
					new ProgressMonitorDialog(box.getShell()).run(true, true, op);					
					MinimalCutSets mcss = op.getMCSs();
					// The result is saved before the table is updated. saveMCSs ignores a null
					// result and drops write errors, so the table is still filled when the file
					// cannot be written.
					saveMCSs(mcss);
					
					long end = Calendar.getInstance().getTimeInMillis();
					System.out.println("Compute MCSs done. Time: " + ((end-start)/1000) + "s");
					
					MCSViewer_.setInput(mcss);
					MCSViewer_.refresh();
				} catch (InvocationTargetException e) {
					MessageDialog.openError(box.getShell(), "Error", e.getMessage());
				} catch (InterruptedException e) {
					MessageDialog.openError(box.getShell(), "Error", e.getMessage());
				}
			}
		});

		link = new Link(mcsGroup, SWT.NONE);
		text = "    <a>Export</a> the MCSs to a text file";
		link.setText(text);
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.addListener (SWT.Selection, new Listener () {
			public void handleEvent(Event event) { 
				// The viewer input doubles as the current result: it stays null until a compute
				// has run or a saved file has been loaded.
				MinimalCutSets mcss = (MinimalCutSets)MCSViewer_.getInput();
				if(mcss == null) {
					MessageDialog.openWarning(box.getShell(), "Warning", "Please compute the MCSs first");
					return;
				}
				FileDialog dialog = new FileDialog(box.getShell(), SWT.SAVE);
				dialog.setFilterExtensions (new String [] {"*.txt"});
				String fileName = dialog.open();
				// A null name means the save dialog was cancelled, so nothing is written.
				if(fileName != null) {
					mcss.print(fileName, eventDescGenerator_);
					MessageDialog.openInformation(box.getShell(), "Export", "The MCSs have been exported to " + fileName);
				}
			}
		});

		MCSViewer_ = new TableViewer(mcsGroup, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);

		MCSViewer_.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				// The rows are the cut sets that getMCSs(0) returns from the current
				// MinimalCutSets input.
				return ((MinimalCutSets)inputElement).getMCSs(0).toArray();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
				
			}
		
		});

		MCSViewer_.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				// The first selected row is cast to MinimalCutSet and shown in a modal MCSDialog,
				// together with the same tree and templates.
				Object selectedItem = ((StructuredSelection) event.getSelection()).getFirstElement();
				MCSDialog dialog = 
					new MCSDialog(box.getShell(), (MinimalCutSet)selectedItem,
							faultTreeResults_.getFaultTree(), ftaSettingHolder_.getEventDescTemplates());
				dialog.setBlockOnOpen(true);
				dialog.open();
			}
		});
		
		TableViewerColumn column = new TableViewerColumn(MCSViewer_, SWT.NONE);
		column.getColumn().setWidth(500);
		column.getColumn().setText("Minimal Cut Set");
		column.getColumn().setMoveable(true);
		column.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				MinimalCutSet mcs = (MinimalCutSet)element;
				// The event descriptions are joined with a space after each one, so the text keeps
				// one trailing space.
				StringBuffer ret = new StringBuffer();
				for(String s : mcs.toStringList(false, eventDescGenerator_)) {
					ret.append(s);
					ret.append(" ");
				}
				return ret.toString();
			}
		});
		
		column = new TableViewerColumn(MCSViewer_, SWT.NONE);
		column.getColumn().setWidth(100);
		column.getColumn().setText("Size");
		column.getColumn().setMoveable(true);
		column.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				MinimalCutSet mcs = (MinimalCutSet)element;
				return Integer.toString(mcs.size(false));
			}
		});		
		
		// Only the Size column gets a sorter; clicking its header orders the rows by size(false).
		new ColumnViewerSorter(MCSViewer_, column) {
			@Override
			protected int doCompare(Viewer viewer, Object e1, Object e2) {				
				MinimalCutSet mcs1 = (MinimalCutSet)e1;
				MinimalCutSet mcs2 = (MinimalCutSet)e2;
				return mcs1.size(false) - mcs2.size(false);
			}};
		
		Table table = MCSViewer_.getTable();
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		table.setLayoutData(gd);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		// Reloads the cut sets saved by an earlier compute. loadMCSs returns null when the file is
		// missing or cannot be read, and the table is then left empty.
		MinimalCutSets mcss = loadMCSs();
		if(mcss != null) {
			computeMCSs_.setText(" Recompute ");
			MCSViewer_.setInput(mcss);
			MCSViewer_.refresh();
		}
		
		// The tab title is the setting name followed by the name of its project.
		setPartName(ftaSettingHolder_.getName() + " - " +
						ftaSettingHolder_.getParent().getAnalysisProject().getProject().getName());
		
		setHeaderTitle("Analyzing Fault Tree");
		finishCreateControl();
	}
	
	private void saveMCSs(MinimalCutSets mcss) {
		if(mcss == null)
			return;
		try {
			String directory = FileUtils.appendPath(ftaSettingHolder_.getOutputDirFullName(), "fta");
			String mcsFileName = FileUtils.appendPath(directory, MCSS_FILE);
			mcss.save(mcsFileName);
		} catch (Exception e) {
		}
	}
	
	private MinimalCutSets loadMCSs() {
		try {
			String directory = FileUtils.appendPath(ftaSettingHolder_.getOutputDirFullName(), "fta");
			String mcsFileName = FileUtils.appendPath(directory, MCSS_FILE);
			if(!new File(mcsFileName).exists())
				return null;
			return MinimalCutSets.load(mcsFileName);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * A comparator tied to one column: the header listener added in the constructor switches the
	 * direction, and compare multiplies doCompare by that direction. For example, sizes 2 and 3
	 * give doCompare -1. ASC keeps -1, so the size-2 row comes first; DESC turns it into 1 and
	 * puts that row after.
	 */
	static abstract class ColumnViewerSorter extends ViewerComparator {
		public static final int ASC = 1;

		public static final int DESC = -1;

		private int direction = ASC;

		private TableViewerColumn column_;

		private ColumnViewer viewer;

		public ColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column) {
			this.column_ = column;
			this.viewer = viewer;
			this.column_.getColumn().addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// The first click, or a click after another comparator was active, sorts
						// ascending; each further click on this column flips between ASC and DESC.
						if (ColumnViewerSorter.this.viewer.getComparator() != null) {
							if (ColumnViewerSorter.this.viewer.getComparator() == ColumnViewerSorter.this) {
								int tdirection = ColumnViewerSorter.this.direction;

								if (tdirection == ASC) {
									setSorter(ColumnViewerSorter.this,DESC);
								} else if (tdirection == DESC) {
									setSorter(ColumnViewerSorter.this, ASC);
								}
							} else {
								setSorter(ColumnViewerSorter.this, ASC);
							}
						} else {
							setSorter(ColumnViewerSorter.this, ASC);
						}
					}
				});
		}

		/**
		 * Marks this column as the table's sort column with an arrow, DOWN for ASC and UP for
		 * DESC. If the sorter is already installed a refresh is enough; otherwise setComparator
		 * installs it and re-sorts the rows.
		 */
		public void setSorter(ColumnViewerSorter sorter, int direction) {
			column_.getColumn().getParent().setSortColumn(column_.getColumn());
			sorter.direction = direction;

			if (direction == ASC) {
				column_.getColumn().getParent().setSortDirection(SWT.DOWN);
			} else {
				column_.getColumn().getParent().setSortDirection(SWT.UP);
			}
			if (viewer.getComparator() == sorter) {
				viewer.refresh();
			} else {
				viewer.setComparator(sorter);
			}
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			return direction * doCompare(viewer, e1, e2);
		}

		protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// This editor owns the image made in the field initializer and must dispose it here to
		// free its native resource.
		if(exportImage_ != null)
			exportImage_.dispose();
	}
	
	/**
	 * The editor only shows results: it never reports itself dirty, and both save methods do
	 * nothing.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) { }

	@Override
	public void doSaveAs() { }
	
	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}
}
