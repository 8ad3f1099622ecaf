/*
 * Builds a box whose edges are drawn by four separator labels and returns the empty inner
 * composite for callers to fill.
 */
package laser.littlejil.analysis.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class BorderComposite
{
	/**
	 * Builds a horizontal row holding the left line, a vertical column and the right line. The
	 * column stacks the top line, the content composite and the bottom line. With width 600,
	 * height 305 and lineWidth 1, the content is 598 by 303 and the column is 598 wide, while the
	 * top and bottom lines request the full 600.
	 */
	public static Composite createBox(Composite parent, int width, int height, int lineWidth)
	{
			Composite horizon = new Composite(parent, SWT.NONE);
			// GridData means the parent must use a GridLayout, and the box fills its grid cell.
			horizon.setLayoutData(new GridData(GridData.FILL_BOTH));
	        RowLayout rowLayout = new RowLayout();
	        rowLayout.wrap = false;
	        rowLayout.pack = true;
	        rowLayout.justify = false;
	        rowLayout.type = SWT.HORIZONTAL;
	        // Zero margins and spacing keep each separator flush against the content.
	        rowLayout.marginLeft = 0;
	        rowLayout.marginTop = 0;
	        rowLayout.marginRight = 0;
	        rowLayout.marginBottom = 0;
	        rowLayout.spacing = 0;
	        horizon.setLayout(rowLayout);
	        
	        Label leftSeparator_ = new Label(horizon, SWT.SEPARATOR | SWT.VERTICAL);
	        leftSeparator_.setLayoutData(new RowData(lineWidth,height));
	        
	        Composite vertical = new Composite(horizon, SWT.NONE);
	        vertical.setLayoutData(new RowData(width - lineWidth * 2 , height));
	       
	        rowLayout = new RowLayout();
	        rowLayout.wrap = false;
	        rowLayout.pack = true;
	        rowLayout.justify = false;
	        rowLayout.type = SWT.VERTICAL;
	        rowLayout.marginLeft = 0;
	        rowLayout.marginTop = 0;
	        rowLayout.marginRight = 0;
	        rowLayout.marginBottom = 0;
	        rowLayout.spacing = 0;
	        vertical.setLayout(rowLayout);
	        
	        Label topSeparator_ = new Label(vertical, SWT.SEPARATOR | SWT.HORIZONTAL);
	        topSeparator_.setLayoutData(new RowData(width,lineWidth));
	        
	        Composite child_ = new Composite(vertical, SWT.NONE);
	        child_.setLayoutData(new RowData(width - lineWidth * 2, height - lineWidth * 2));
	        
	        Label bottomSeparator_ = new Label(vertical, SWT.SEPARATOR | SWT.HORIZONTAL );
	        bottomSeparator_.setLayoutData(new RowData(width,lineWidth));
	        
	        Label rightSeparator_ = new Label(horizon, SWT.SEPARATOR | SWT.VERTICAL);
	        rightSeparator_.setLayoutData(new RowData(lineWidth,height));
	        // Only the inner composite is returned, with no layout set, so the caller must set
	        // one.
	        return child_;
	}
}
