/*
 * Supplies an abstract Eclipse editor whose body scrolls and starts with a white header, followed
 * by a separator; the header shows a bold title, a severity icon, a message and a fixed header
 * image. Subclasses call createControl, add their own widgets to the returned composite, then call
 * finishCreateControl so the scroll area fits that content. setMessage and setHeaderTitle update
 * the header afterwards. setDirty drives the workbench's dirty marker, and dispose frees the
 * images and font that each instance owns.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.EditorPart;

/**
 * 
 * The editor part with a head (Title, icon, message).
 *
 */
public abstract class EditorPartWithHeader extends EditorPart{

	  private ScrolledComposite sc;
	  /**
	   * Content of sc and the parent that subclasses fill; its computed size becomes the scroll
	   * minimum.
	   */
	  private Composite box;
	  
	  private Label titleLabel_;
	  private Label signLabel_;
	  private Label messageLabel_;
	
	  private Control control_;
	  
	  /**
	   * Each editor instance creates its own images and title font; dispose releases them.
	   */
	  private Image errorImage = LJAnalysisPlugin.getImageDescriptor("icons/error.gif").createImage();
	  private Image warningImage = LJAnalysisPlugin.getImageDescriptor("icons/warning.gif").createImage();
	  private Image infoImage = LJAnalysisPlugin.getImageDescriptor("icons/info.gif").createImage();
	  private Image headerImage = LJAnalysisPlugin.getImageDescriptor("icons/header.png").createImage();
	  private Font titleFont_;
	  
	  /**
	   * Only changed through setDirty, which also notifies property listeners.
	   */
	  private boolean dirty_;
	
	public Composite createControl(Composite parent) {
	
	    sc = new ScrolledComposite(parent, SWT.V_SCROLL
	        | SWT.H_SCROLL);
	    box = new Composite( sc, SWT.NONE );
	    GridLayout containerLayout = new GridLayout();
	    box.setLayout(containerLayout);
	    GridData gd = new GridData(GridData.FILL_BOTH);
	    box.setLayoutData(gd);
	    
	    sc.setContent( box );
	    // Provisional minimum until finishCreateControl measures the real content; with both
	    // expand flags set, the box stretches to fill a larger viewport and scrollbars appear in a
	    // smaller one.
	    sc.setMinSize ( 650, 600 );
	    sc.setExpandHorizontal(true);
	    sc.setExpandVertical(true);
	    
	    Composite composite = new Composite(box, SWT.NONE);
	    // Four columns: the title spans all four on the first row, and the second row is icon (1)
	    // + message (2) + header image (1) = 4.
	    GridLayout layout = new GridLayout(4, false);
	    composite.setLayout(layout);
	    Color white = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	    composite.setBackground(white);
	    
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 100;
		composite.setLayoutData(gd);
	    
	    titleLabel_ = new Label(composite, SWT.NONE);
	    titleLabel_.setBackground(white);
	    FontData labelFontData = new FontData("Arial", 10, SWT.BOLD);
	    titleFont_ = new Font(Display.getDefault(), labelFontData);
	    titleLabel_.setFont(titleFont_);
	    gd = new GridData();
	    gd.horizontalSpan = 4;
	    titleLabel_.setLayoutData(gd);
	    
	    signLabel_ = new Label(composite, SWT.NONE);
	    signLabel_.setBackground(white);
	    gd = new GridData();
	    gd.horizontalSpan = 1;
	    gd.widthHint = 20;
	    signLabel_.setLayoutData(gd);
	    
	    messageLabel_ = new Label(composite, SWT.NONE);
	    messageLabel_.setBackground(white);
	    gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalSpan = 2;
	    messageLabel_.setLayoutData(gd);
	   
	    Label headerImg = new Label(composite, SWT.NONE);
	    headerImg.setImage(headerImage);
	    gd = new GridData();
	    headerImg.setLayoutData(gd);
	    headerImg.setBackground(white);
	    
	    Label separator = new Label(box, SWT.HORIZONTAL | SWT.SEPARATOR);
	    gd = new GridData();
	    gd.horizontalAlignment = SWT.FILL;
	    gd.verticalAlignment = SWT.BEGINNING;
	    gd.heightHint = 1;
	    separator.setLayoutData(gd);
	    
	    // getControl therefore returns the scrolled content box, not sc itself.
	    this.setControl(box);
	    
	    return box;
	  }
	
	  protected void finishCreateControl(){
	    // Must follow adding the subclass widgets, since computeSize with SWT.DEFAULT measures the
	    // box's preferred size at the moment of the call.
	    sc.setMinSize ( box.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
	  }
	  
	  public Control getControl() {
		    return control_;
	    }

	  public void setControl(Control control){
	    control_ = control;
	  }
	  
	  /**
	   * Needs createControl to have run first, because the sign and message labels are created
	   * there.
	   */
	  public void setMessage(ValidationResult msg)
	  {
	    if (msg.getMessage() != null)
	    {
	      // Any type other than ERROR or WARNING, including INFO, gets the info icon; a null
	      // message clears both icon and text.
	      if(msg.getType() == MsgType.ERROR)
	        signLabel_.setImage(errorImage);
	      else if(msg.getType() == MsgType.WARNING)
	        signLabel_.setImage(warningImage);
	      else
	        signLabel_.setImage(infoImage);
	      
	      messageLabel_.setText(msg.getMessage());
	    } else {
	      signLabel_.setImage(null);
	      messageLabel_.setText("");
	    }
	  }
	  
	  
	  public void dispose()
	  {
	    super.dispose();
	    
	    // The images exist from construction even if createControl never ran, whereas titleFont_
	    // is made only in createControl and may still be null.
	    if(errorImage != null)
	      errorImage.dispose();
	    if(warningImage != null)
	      warningImage.dispose();
	    if(infoImage != null)
	      infoImage.dispose();
	    if(headerImage != null)
	      headerImage.dispose();
	    if(titleFont_ != null)
	      titleFont_.dispose();
	  }
	  
	  public boolean isDirty()
	  {
	    return dirty_;
	  }
	  
	  public void setDirty(boolean dirty)
	  {
	    dirty_ = dirty;
	    // PROP_DIRTY makes the workbench call isDirty again to refresh the editor's dirty marker.
	    this.firePropertyChange(IEditorPart.PROP_DIRTY);
	  }
	  
	  public void doSaveAs() {
	  }
	
	  public boolean isSaveAsAllowed() {
	    return false;
	  }
	  
	  public void setFocus() {
	    sc.setFocus();  
	  }
	  
	  protected void setHeaderTitle(String title){
	    // Before createControl the label is null and the title is dropped, not kept for later.
	    if(titleLabel_ != null)
	      titleLabel_.setText(title);
	  }
	  
	  
}
