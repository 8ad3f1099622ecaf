/*
 * Edits the process-file part of an editor: a read-only Little-JIL process file path, a Little-JIL
 * version combo and a table of artifact class paths, each a jar file or a directory. Every user
 * change is written into the LJProcessFileInfo in pInfo_, then ModelValidator checks it, its
 * message goes to the container editor, and that editor is marked dirty. createControls must run
 * before setProcessFileInfo, which binds the widgets to the holder's info. The listeners and
 * buttons in turn need pInfo_ to be set before they fire.
 */
package laser.littlejil.analysis.ui.editors;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.translation.adapter.LittleJILVersion;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.ui.model.LJProcessProjectInfoUnresolved;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ProcessInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class SelectProcessFiles  {
	private Text ljFileName_;
	private Button selectFileButton_;
	private Combo ljVersion_;
	private TableViewer viewer_;
	private Button addClassPathButton_;
	private Button addClassPathDirButton_;
	private Button removeClassPathButton_;
	
	private Composite control_;
	private LJProcessFileInfo pInfo_;
	/**
	 * Editor that receives the dirty flag and the validation messages.
	 */
	private EditorPartWithHeader containerEditor_;

	public SelectProcessFiles(EditorPartWithHeader editor){
		containerEditor_ = editor;
	}
	
	private void setDirty() {
		containerEditor_.setDirty(true);
	}
	
	/**
	 * A holder with no info or with an unresolved project info is given a new LJProcessFileInfo,
	 * so this section always edits a file-based info; the cast below relies on the holder's info
	 * being of that type.
	 */
	public void setProcessFileInfo(ProcessInfoHolder processInfoHolder) {
		if (processInfoHolder.getProcessInfo() == null ||
				(processInfoHolder.getProcessInfo() instanceof LJProcessProjectInfoUnresolved)) {
			processInfoHolder.setProcessInfo(new LJProcessFileInfo());
		}
		pInfo_ = (LJProcessFileInfo)processInfoHolder.getProcessInfo();
		// setText fires the modify listener, which writes the same name back into pInfo_,
		// validates and marks the editor dirty.
		ljFileName_.setText(pInfo_.getProcessFileName());
		// The index from getIdx must match the position at which createControls added that version
		// to the combo.
		ljVersion_.select(pInfo_.getVersion().getIdx());
		viewer_.setInput(pInfo_.getArtifactClassPaths());
	}

	/**
	 * Three-column grid: each row holds a label, a field and an optional button. The version combo
	 * spans two cells, and the table row ends with a column of class-path buttons.
	 */
	public void createControls(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label label = new Label(composite, SWT.NONE);
		label.setText("&Little-JIL Process File:");
		ljFileName_ = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		ljFileName_.setLayoutData(gd);
		ljFileName_.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				pInfo_.setProcessFileName(ljFileName_.getText());
				validate();
				setDirty();
			}
		});
		selectFileButton_ = new Button(composite, SWT.PUSH);
		selectFileButton_.setText("Browse...");
		selectFileButton_.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectLJFile();
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setText("&Little-JIL Version:");
		ljVersion_ = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// Entries are added in enum declaration order.
		for (LittleJILVersion v : LittleJILVersion.values()) {
			ljVersion_.add(v.toString());
		}
		gd = new GridData();
		gd.horizontalSpan = 2;
		ljVersion_.setLayoutData(gd);
		ljVersion_.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// valueOf maps the combo text back to a constant, so this works only while each
				// version's toString equals its constant name.
				pInfo_.setVersion(LittleJILVersion.valueOf(ljVersion_.getText()));
				setDirty();
				validate();
			}
		});
		
		label = new Label(composite, SWT.NONE);
		label.setText("&Artifact Class Paths:");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		label.setLayoutData(gd);
		
		viewer_ = new TableViewer(composite, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		TableLayout tlayout = new TableLayout();
		// Weights 100 and 200 give the jar column one third of the table width and the path column
		// two thirds.
		tlayout.addColumnData(new ColumnWeightData(100, true));
		tlayout.addColumnData(new ColumnWeightData(200, true));
		viewer_.getTable().setLayout(tlayout);
		viewer_.getTable().setLinesVisible(true);
		viewer_.getTable().setHeaderVisible(true);
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.grabExcessHorizontalSpace = true;
		gd.heightHint = 100;
		viewer_.getTable().setLayoutData(gd);
		
		TableColumn column1 = new TableColumn(viewer_.getTable(), SWT.LEFT);
		column1.setText("Jar File");
		
		TableColumn column2 = new TableColumn(viewer_.getTable(), SWT.LEFT);
		column2.setText("Path");
		
		viewer_.setContentProvider(new IStructuredContentProvider() {

			public Object[] getElements(Object input) {
				// The input must be a List whose elements are class-path strings.
				return ((List<Object>)input).toArray();
			}

			public void dispose() {
			}

			public void inputChanged(Viewer viewer, Object oldInput,
					Object newInput) {
			}
			
		});
		
		viewer_.setLabelProvider(new ITableLabelProvider() {

			private Image jarImage = LJAnalysisPlugin.getImageDescriptor("icons/jar.gif").createImage();
			private Image dirImage = LJAnalysisPlugin.getImageDescriptor("icons/dir.gif").createImage();
			
			// An existing directory gets the directory icon; anything else, including a path that
			// no longer exists, gets the jar icon.
			public Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					File classPath = new File((String)element);
					if (classPath.isDirectory()) {
						return dirImage;
					} else {
						return jarImage;
					}
				}
				return null;
			}

			// Column 0 shows the last path element and column 1 its parent, so "/lib/a.jar" shows
			// as "a.jar" and "/lib".
			public String getColumnText(Object element, int columnIndex) {
				File classPath = new File((String)element);
				switch(columnIndex) {
				case 0:
					return classPath.getName();
					
				case 1:
					return classPath.getParent();
				}
				return null;
			}

			public void addListener(ILabelProviderListener listener) {
			}

			public void dispose() {
				if (jarImage != null) {
					jarImage.dispose();
					jarImage = null;
				}
				if (dirImage != null) {
					dirImage.dispose();
					dirImage = null;
				}
				
			}

			public boolean isLabelProperty(Object element, String property) {
				return false;
			}

			public void removeListener(ILabelProviderListener listener) {
			}
			
		});
		
		// Placed in the third grid cell of the table row, so the buttons line up to the right of
		// the table.
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		layout = new GridLayout(1, false);
		buttonComposite.setLayout(layout);
		gd = new GridData();
		gd.verticalAlignment = SWT.BEGINNING;
		buttonComposite.setLayoutData(gd);
		
		addClassPathButton_ = new Button(buttonComposite, SWT.PUSH);
		addClassPathButton_.setText("Add Jar...");
		addClassPathButton_.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectJarFile();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		addClassPathButton_.setLayoutData(gd);
		
		
		addClassPathDirButton_ = new Button(buttonComposite, SWT.PUSH);
		addClassPathDirButton_.setText("Add Path...");
		addClassPathDirButton_.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectDir();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		addClassPathDirButton_.setLayoutData(gd);
		
		
		removeClassPathButton_ = new Button(buttonComposite, SWT.PUSH);
		removeClassPathButton_.setText("Remove");
		removeClassPathButton_.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeClassPath();
			}
		});
		gd = new GridData(GridData.FILL_HORIZONTAL);
		removeClassPathButton_.setLayoutData(gd);
		
		control_ = composite;
	}
	
	/**
	 * "*.*" lets any file be chosen, but only a ".jul" name forces the version to LJ_1_4; other
	 * names keep the current version. Setting the path text fires the modify listener, which
	 * stores the name, validates and marks the editor dirty.
	 */
	private void selectLJFile() {
		String[] extensions = new String[]{ "*.jul", "*.*"};
		FileDialog dialog = new FileDialog(control_.getShell(), SWT.OPEN);
		dialog.setFilterExtensions(extensions);
		String fileName = dialog.open();
		if (fileName == null)
			return;
		ljFileName_.setText(fileName);
		if (fileName.endsWith(".jul")) {
			ljVersion_.select(LittleJILVersion.LJ_1_4.getIdx());
			// select fires no selection event, so the info is given the version here
			pInfo_.setVersion(LittleJILVersion.LJ_1_4);
		}
	}

	private void selectJarFile() {
		String[] extensions = new String[]{ "*.jar"};
		FileDialog dialog = new FileDialog(control_.getShell(), SWT.OPEN);
		dialog.setFilterExtensions(extensions);
		String fileName = dialog.open();
		if (fileName != null) {
			addClassPathFile(fileName);
		}
	}
	
	private void selectDir() {
		DirectoryDialog dialog = new DirectoryDialog(control_.getShell(), SWT.OPEN);
		String dirName = dialog.open();
		if (dirName != null) {
			addClassPathFile(dirName);
		}
	}
	
	/**
	 * A path that does not exist is reported as an error and is not added, and the editor is not
	 * marked dirty.
	 */
	private void addClassPathFile(String classPathName) {
		File classPath = new File(classPathName);
		if (!classPath.exists()) {
			containerEditor_.setMessage(new ValidationResult("Class path " + classPathName + " does not exist", MsgType.ERROR));
			return;
		}
		pInfo_.addArtifactClassPath(classPathName);
		viewer_.refresh();
		setDirty();
		validate();
	}
	
	/**
	 * Removes every selected path from the info. An empty selection returns before validation or
	 * refresh, and the table is refreshed only after all removals.
	 */
	private void removeClassPath() {
		ISelection s = viewer_.getSelection();
		if (s instanceof StructuredSelection) {
			StructuredSelection ss = (StructuredSelection)s;
			if (ss.size() == 0)
				return;
			Iterator it = ss.iterator();
			while (it.hasNext()) {
				String path = (String)it.next();
				pInfo_.removeArtifactClassPath(path);
			}
		}
		validate();
		setDirty();
		viewer_.refresh();
	}
	
	/**
	 * Validates only the process file info and shows the result on the container editor.
	 */
	public void validate() {
		ValidationResult ret = ModelValidator.validate(pInfo_);
		containerEditor_.setMessage(ret);
	}
	
	public void setEnabled(boolean enabled) {
		control_.setEnabled(enabled);
		// The three buttons sit in buttonComposite, a grandchild of control_, so the loop does not
		// reach them and they are set explicitly.
		for (Control c : control_.getChildren()) {
			c.setEnabled(enabled);
		}
		addClassPathButton_.setEnabled(enabled);
		addClassPathDirButton_.setEnabled(enabled);
		removeClassPathButton_.setEnabled(enabled);
		// Validation runs only when enabling, so the message is refreshed for the now-editable
		// fields; disabling leaves the previous message in place.
		if (enabled)
			validate();
	}
	
	/**
	 * Reports only the outer composite's flag, which setEnabled sets together with the children.
	 */
	public boolean isEnabled() {
		return control_.isEnabled();
	}
}
