/*
 * Lets the user pick a property file and, for Propel files, one property inside it, and stores the
 * choice in the shared PropertyInfoHolder. The Browse button passes the chosen path to
 * setPropertyFileName, which builds an info object from the file's extension, puts it in the
 * holder, notifies listeners, validates and marks the tab dirty. For Propel files a tree viewer
 * lists the project's nested projects, alphabets and property templates, and selecting a template
 * stores its text as the property name. createControl must run before initialize, because
 * initialize writes into the text field and tree that createControl creates.
 */
package laser.littlejil.analysis.ui.editors;

import java.io.File;
import java.util.Collection;
import java.util.Set;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.PropertyInfoHolder;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropelProject;
import laser.littlejil.analysis.verification.configuration.PropelPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropertyFormat;
import laser.littlejil.analysis.verification.configuration.QrePropertyInfo;
import laser.propel.project.Project;
import laser.propel.project.TreeEntity;
import laser.propel.property.PropertyTemplate;
import laser.propel.property.alphabet.Alphabet;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PropertySettingTab extends SettingTab {
	private Text propertyFileName_;
	private Label hint_;
	private Composite propertyListGroup_;
	private TreeViewer propelTree;
	private PropertyInfoHolder propertyHolder_;
	/**
	 * Filter patterns for the Browse dialog: the Propel, QRE and PER property formats that
	 * setPropertyFileName handles.
	 */
	private final String[] extensions = new String[]{"*.prop", "*.qre", "*.per"};
	public static final String ID = "Property";
	/**
	 * Last property template picked in the tree; it is restored when a non-property node is
	 * clicked, and it lets a later pick mark the tab dirty only when the choice actually changes.
	 */
	private PropertyTemplate oldSelection;
	
	public PropertySettingTab(CTabFolder folder, int style) {
		super(folder, style);
		this.setTabName(ID);
	}

	/**
	 * Copies an existing holder's info into the widgets. Only a Propel info also fills the tree
	 * and reselects the stored property. A holder with null info leaves the widgets empty.
	 */
	public void initialize(PropertyInfoHolder propertyHolder) {
		propertyHolder_ = propertyHolder;
		if (propertyHolder.getPropertyInfo() != null) {
			IPropertyInfo propertyInfo = propertyHolder.getPropertyInfo();
			propertyFileName_.setText(propertyInfo.getFileName());
			
			if (propertyInfo instanceof PropelPropertyInfo) {
				propelTree.setInput(propertyInfo);
				PropelPropertyInfo pPropertyInfo = (PropelPropertyInfo)propertyInfo;
				// The template is looked up by the stored name; if no template has that name, the
				// tree is shown with nothing selected.
				PropertyTemplate p = pPropertyInfo.getPropelProject().getPropertyByName(pPropertyInfo.getPropertyName());
				if (p != null) {
					propelTree.setSelection(new StructuredSelection(p), true);
				}
			}
		}
	}

	/**
	 * Builds a three-column grid: a label, the read-only path field and the Browse button on the
	 * first row, with the property list group spanning all three columns below.
	 */
	public void createControl() {
		Composite container = new Composite(getParent(), SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		container.setLayout(layout);
		GridData gd = new GridData();
		gd.widthHint = 600;
		gd.heightHint = 300;
		container.setLayoutData(gd);
		
		Label label = new Label(container, SWT.NONE);
		label.setText("Property File:");
		
		// Read-only, so the path changes only through Browse and therefore always goes through
		// setPropertyFileName.
		propertyFileName_ = new Text(container, SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		propertyFileName_.setLayoutData(gd);
		
		Button browseButton = new Button(container, SWT.PUSH);
		browseButton.setText("Browse...");
		gd = new GridData();
		browseButton.setLayoutData(gd);
		browseButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getControl().getShell(), SWT.OPEN);
				dialog.setFilterExtensions(PropertySettingTab.this.extensions);
				String fileName = dialog.open();
				// null when the dialog was cancelled
				if (fileName != null) {
					PropertySettingTab.this.setPropertyFileName(fileName);
				}
			}
			
		});
		
		
		propertyListGroup_ = new Composite(container, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		propertyListGroup_.setLayoutData(gd);
		propertyListGroup_.setLayout(new GridLayout(1, false));
		
		hint_ = new Label(propertyListGroup_, SWT.NONE);
		hint_.setText("Selected property: ");
		hint_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		propelTree = new TreeViewer(propertyListGroup_);
		gd = new GridData(GridData.FILL_BOTH);
		propelTree.getTree().setLayoutData(gd);
		
		// The content provider expects a PropelPropertyInfo as the tree's input, which initialize
		// and setPropertyFileName supply.
		propelTree.setContentProvider(new PropelTreeContentProvider());
	    propelTree.setLabelProvider(new PropelTreeLabelProvider());
	    propelTree.addSelectionChangedListener(new PropelTreeSelectionChangedListener());
		
		setText(getTabName());
		setControl(container);
	}
	
	/**
	 * The path is shown even if the file does not exist, but in that case the holder keeps its
	 * previous info and no event, validation or dirty flag follows. Any existing file whose name
	 * matches neither the Propel nor the QRE extension is treated as a PER file.
	 */
	private void setPropertyFileName(String fileName) {
		propertyFileName_.setText(fileName);
		File file = new File(fileName);
		if (!file.exists())
			return;
		IPropertyInfo propertyInfo = null;
		
		if (fileName.endsWith(PropertyFormat.PROPEL.getExtension())) {
			propertyInfo = new PropelPropertyInfo();
			propertyInfo.setFileName(fileName);
			// The tree is shown only for Propel files, since only they contain several named
			// properties to choose from; a new Propel info has no property name until one is
			// selected.
			propertyListGroup_.setVisible(true);
			propelTree.setInput(propertyInfo);
			propelTree.refresh();
		} else if (fileName.endsWith(PropertyFormat.QRE.getExtension())) {
			propertyInfo = new QrePropertyInfo();
			propertyInfo.setFileName(fileName);
			propertyListGroup_.setVisible(false);
		} else {
			propertyInfo = new PerPropertyInfo();
			propertyInfo.setFileName(fileName);
			propertyListGroup_.setVisible(false);
		}
		
		// The holder's info is replaced before the event fires, so listeners and the validator see
		// the new file.
		propertyHolder_.setPropertyInfo(propertyInfo);
		fireChangeEvent(new ChangeEvent(propertyHolder_));
		validate();
		setDirty();
	}
		
	/**
	 * Reacts to tree picks. The cast of the holder's info to PropelPropertyInfo relies on the tree
	 * being filled only from a Propel info. Each pick of a template stores its name, validates and
	 * notifies listeners.
	 */
	private class PropelTreeSelectionChangedListener implements ISelectionChangedListener {

		public void selectionChanged(SelectionChangedEvent event) {
			if (event.getSelection().isEmpty()) {
				return;
			}
			if (event.getSelection() instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) event
						.getSelection();
				Object selected = selection.getFirstElement();
				if (selected instanceof PropertyTemplate) {
					String name = ((PropertyTemplate)selected).getText();
					PropelPropertyInfo pInfo = (PropelPropertyInfo)propertyHolder_.getPropertyInfo();
					pInfo.setPropertyName(name);
					validate();
					fireChangeEvent(new ChangeEvent(propertyHolder_));
					// The first pick after loading (oldSelection still null) or re-picking the
					// same template does not mark the tab dirty.
					if (oldSelection != null && oldSelection != selected) {
						setDirty();
					}
					oldSelection = (PropertyTemplate)selected;
					hint_.setText("Selected property: " + oldSelection.getText());
				} else {
					// only properties may be selected; restore the previous choice
					if (oldSelection != null) {
						propelTree.setSelection(new StructuredSelection(oldSelection));
					}
				}
			}			
		}
	}
	
	/**
	 * Maps the Propel model onto the tree: the input info yields the children of its project's
	 * root Project, a Project yields its child entities, and an Alphabet yields its associated
	 * property templates, which are leaves.
	 */
	private class PropelTreeContentProvider implements ITreeContentProvider {

		public Object[] getChildren(Object p) {
			if (p instanceof PropelPropertyInfo) {
				PropelProject project = ((PropelPropertyInfo)p).getPropelProject();
				// No loaded project gives an empty tree instead of failing.
				if (project == null)
					return new Object[0];
				Set<TreeEntity> children = project.getProject().getChildren();
				return children.toArray(new Object[children.size()]);
			} else if (p instanceof Project) {
				Set<TreeEntity> children = ((Project)p).getChildren();
				return children.toArray(new Object[children.size()]);
			} else if (p instanceof Alphabet) {
				Collection<PropertyTemplate> children = ((Alphabet)p).getAssociatedProperties();
				return children.toArray(new Object[children.size()]);
			}
			return new Object[0];
		}

		public Object getParent(Object p) {
			if (p instanceof Project) {
				return ((Project)p).getParent();
			}
			if (p instanceof Alphabet) {
				return ((Alphabet)p).getProject();
			}
			if (p instanceof PropertyTemplate) {
				return ((PropertyTemplate)p).getAlphabet();
			}
			return null;
		}

		/**
		 * Mirrors getChildren's cases but only checks whether the child set is non-empty.
		 */
		public boolean hasChildren(Object element) {
			if (element instanceof PropelPropertyInfo) {
				PropelProject project = ((PropelPropertyInfo)element).getPropelProject();
				if (project == null)
					return false;
				Set<TreeEntity> children = project.getProject().getChildren();
				if (children.size() > 0)
					return true;
				return false;
			} else if (element instanceof Project) {
				Set<TreeEntity> children = ((Project)element).getChildren();
				if (children.size() > 0)
					return true;
				return false;
			} else if (element instanceof Alphabet) {
				Collection<PropertyTemplate> children = ((Alphabet)element).getAssociatedProperties();
				if (children.size() > 0)
					return true;				
				return false;
			}
			return false;
		}

		/**
		 * The input info itself gets no row; the roots shown are its project's children.
		 */
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		public void dispose() {}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
	}
	
	/**
	 * Each image is created once when the provider is built and released in dispose.
	 */
	private class PropelTreeLabelProvider extends LabelProvider {
		private Image alphabetImage = LJAnalysisPlugin.getImageDescriptor("icons/alphabetIcon.png").createImage();
		private Image propertyImage = LJAnalysisPlugin.getImageDescriptor("icons/propertyIcon.png").createImage();
		private Image projectImage = LJAnalysisPlugin.getImageDescriptor("icons/directory.gif").createImage();
		
		@Override
		public Image getImage(Object element) {
			// The input info and nested projects share the folder icon; unknown elements get no
			// image.
			if (element instanceof PropelPropertyInfo) {
				return projectImage;
			} else if (element instanceof Project) {
				return projectImage;
			}
			if (element instanceof Alphabet) {
				return alphabetImage;
			}
			if (element instanceof PropertyTemplate) {
				return propertyImage;
			}
			return null;
		}
		
		@Override
		public String getText(Object element) {
			if (element instanceof PropelPropertyInfo) {
				return ((PropelPropertyInfo)element).getPropelProject().getProject().getText();
			} else if (element instanceof Project) {
				return ((Project)element).getText();
			}
			if (element instanceof Alphabet) {
				return ((Alphabet)element).getText();
			}
			if (element instanceof PropertyTemplate) {
				return ((PropertyTemplate)element).getText();
			}
			return "";
		}
		
		@Override
		public void dispose() {
			if (alphabetImage != null) {
				alphabetImage.dispose();
				alphabetImage = null;
			}
			if (propertyImage != null) {
				propertyImage.dispose();
				propertyImage = null;
			}
			if (projectImage != null) {
				projectImage.dispose();
				projectImage = null;
			}
		}
	}

	/**
	 * Runs the model validator over the whole holder and shows the result as this tab's message.
	 */
	@Override
	public void validate() {
		ValidationResult ret = ModelValidator.validate(propertyHolder_);
		this.setMessage(ret);
	}
}
