/*
 * Dialog that writes a fault tree to a .dot or .graphml file. createDialogArea builds the option
 * checkboxes, a label width field and a file name field with a Browse button. okPressed reads
 * these, transforms the tree returned by Clone(), and passes it to the printer that matches the
 * file extension. Optimization is applied before expansion, and the event description generator is
 * built from the final tree.
 */
package laser.littlejil.analysis.ui.editors;

import java.io.FileOutputStream;
import java.io.PrintStream;

import laser.littlejil.analysis.fta.derivation.FaultTreeExpansion;
import laser.littlejil.analysis.fta.derivation.FaultTreeOptimization;
import laser.littlejil.analysis.fta.derivation.configuration.AbstractEventDescGenerator;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;
import laser.littlejil.analysis.fta.faulttree.IFaultTree;
import laser.littlejil.analysis.fta.faulttree.printer.FaultTreeDottyPrinter;
import laser.littlejil.analysis.fta.faulttree.printer.FaultTreeGraphMLPrinter;
import laser.littlejil.analysis.ui.launcher.LibraryPath;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog box for exporting a fault tree to a graphml/dot file
 */
public class FaultTreeExportDialog extends Dialog {
	private Text txtFileName_;
	private Text txtMaxLabelWidth_;
	private Button btnOptimization_;
	private Button btnExpansion_;
	
	private IFaultTree faultTree_;
	private EventDescriptionTemplates eventDescTemplates_;
	
	/**
	 * Used as the starting label width, and as the value the width field falls back to whenever
	 * its text no longer parses as an integer.
	 */
	private final static int DEFAULT_MAX_LABEL_WIDTH = 80;
	
	protected FaultTreeExportDialog(Shell parentShell, IFaultTree faultTree,
									EventDescriptionTemplates eventDescTemplates) {
		super(parentShell);
		faultTree_ = faultTree;
		eventDescTemplates_ = eventDescTemplates;
	}
	
	@Override
    protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout(6,false);
		composite.setLayout(layout);
		
		Group group = new Group(composite, SWT.NONE);
		group.setText("Options");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 6;
		group.setLayoutData(gd);
		group.setLayout(new GridLayout(4,false));		
		
		btnOptimization_ = new Button(group, SWT.CHECK);		
	    btnOptimization_.setText("Apply Optimization");
	    btnOptimization_.setSelection(true);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		btnOptimization_.setLayoutData(gd);
		
		btnExpansion_ = new Button(group, SWT.CHECK);
		btnExpansion_.setText("Expand Fault Tree");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		btnExpansion_.setLayoutData(gd);
		
	    Label label = new Label(group, SWT.NONE);
	    label.setText("Max Label Line Width (Number of Characters): ");
	    txtMaxLabelWidth_ = new Text(group, SWT.BORDER | SWT.SINGLE);
	    txtMaxLabelWidth_.setText(String.valueOf(DEFAULT_MAX_LABEL_WIDTH));
	    gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		txtMaxLabelWidth_.setLayoutData(gd);
		
		// Keeps the field parseable for okPressed: any text that parseInt rejects, including an
		// empty field, is replaced by 80. For example, typing a letter after 80 gives "80a", which
		// is reset to "80". The reset fires this listener again, but "80" parses, so it stops
		// there.
		txtMaxLabelWidth_.addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent event) {
				try {
					Integer.parseInt(txtMaxLabelWidth_.getText());
				} catch(Exception e) {
					txtMaxLabelWidth_.setText(String.valueOf(DEFAULT_MAX_LABEL_WIDTH));
				}				
			}			
		});
		
	    label = new Label(composite, SWT.NONE);
	    label.setText("File Name:");
	    
	    txtFileName_ = new Text(composite, SWT.BORDER | SWT.SINGLE);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 4;
		gd.widthHint = 200;
		txtFileName_.setLayoutData(gd);

	    Button browse = new Button(composite, SWT.PUSH);
	    browse.setText(" Browse... ");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 1;
		browse.setLayoutData(gd);
		
		browse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				FileDialog dialog = new FileDialog(composite.getShell(), SWT.SAVE);
				dialog.setFilterExtensions (new String [] {"*.graphml", "*.dot"});
				String fileName = dialog.open();
				// dialog was cancelled
				if(fileName == null)
					return;
				// The chosen filter decides which extension to append when it is missing: index 0
				// adds .graphml and index 1 adds .dot; any other index leaves the name as typed.
				int selectedIdx = dialog.getFilterIndex();
				if(selectedIdx == 0 && !fileName.endsWith(".graphml"))
					fileName += ".graphml";
				else if(selectedIdx == 1 && !fileName.endsWith(".dot"))
					fileName += ".dot";
				if(fileName != null) {
					txtFileName_.setText(fileName);
				}
			}});

		return composite;
	}
	
	@Override
     protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Fault Tree Exporting Dialog");
	}
	
	@Override
    protected void okPressed() {
		String fileName = txtFileName_.getText();
		// An empty name shows an error and returns before super.okPressed, so the dialog stays
		// open for another try.
		if(fileName.equals("")) {
			MessageDialog.openError(getContents().getShell(), 
					"Error", "Please specify the file name.");
			return;
		}
		
		try {
			// Optimization changes the tree in place through the visitor, while expansion returns
			// a new tree. Both work on the tree from Clone(), not on faultTree_ itself.
			IFaultTree faultTree = faultTree_.Clone();
			if(btnOptimization_.getSelection()) {
				FaultTreeOptimization opt = new FaultTreeOptimization();
				faultTree.accept(opt);
			}
			
			if(btnExpansion_.getSelection()) {
				faultTree = new FaultTreeExpansion().expand(faultTree);
			}
			
			int maxLabelWidth = Integer.parseInt(txtMaxLabelWidth_.getText());
			// The generator is built after the transforms so that the descriptions match the tree
			// that is printed.
			AbstractEventDescGenerator eventDescGenerator = faultTree.getEventDescGenerator(eventDescTemplates_);
			// The format comes from the end of the file name. A name that ends in neither .dot nor
			// .graphml writes nothing and shows no message, yet the dialog still closes.
			if(fileName.endsWith(".dot")) {
				try (PrintStream out = new PrintStream(new FileOutputStream(fileName))) {
					new FaultTreeDottyPrinter(maxLabelWidth, eventDescGenerator).print(faultTree, out);
				}
				MessageDialog.openInformation(getContents().getShell(), 
						"Export", "The fault tree has been exported to " + fileName);				
			} else if(fileName.endsWith(".graphml")) {
				try (PrintStream out = new PrintStream(new FileOutputStream(fileName))) {
					// The GraphML printer is also given the path that LibraryPath returns for the
					// littlejil-analysis-fta library, as an OS string.
					new FaultTreeGraphMLPrinter(LibraryPath.getPath(LibraryPath.LJ_FTA_PLUGIN_ID, "littlejil-analysis-fta").toOSString(),
							maxLabelWidth, eventDescGenerator).print(faultTree, out);
				}
				MessageDialog.openInformation(getContents().getShell(), "Export", 
						"The fault tree has been exported to " + fileName
						+ "\n\nUse yEd Graph Editor to open this file.\n"
						+ "Click \"Layout->Hierachical->Interactive\" to layout the fault tree" );
			}
		} catch(Exception e) {
			// A failure shows the exception message and then falls through to super.okPressed,
			// which closes the dialog just as on success.
			MessageDialog.openError(getContents().getShell(),
					"Error", e.getMessage());
		}		
		super.okPressed();
	}
}
