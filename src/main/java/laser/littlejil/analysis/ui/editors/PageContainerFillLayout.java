package laser.littlejil.analysis.ui.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * Layout of a container of stacked pages, of which one at a time is visible. Each visible page
 * fills the client area less the margins; hidden pages are not laid out. The container asks for
 * the size of its largest page plus the margins, and at least the given minimum size (0 for none),
 * so switching pages does not resize it.
 */
public class PageContainerFillLayout extends Layout {

	private int marginWidth_;
	private int marginHeight_;
	private int minWidth_;
	private int minHeight_;

	public PageContainerFillLayout(int marginWidth, int marginHeight, int minWidth, int minHeight) {
		marginWidth_ = marginWidth;
		marginHeight_ = marginHeight;
		minWidth_ = minWidth;
		minHeight_ = minHeight;
	}

	@Override
	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int width = minWidth_;
		int height = minHeight_;
		for (Control page : composite.getChildren()) {
			Point size = page.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			width = Math.max(width, size.x + 2 * marginWidth_);
			height = Math.max(height, size.y + 2 * marginHeight_);
		}
		return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
	}

	@Override
	protected void layout(Composite composite, boolean flushCache) {
		for (Control page : composite.getChildren()) {
			if (page.getVisible()) {
				layoutPage(page);
			}
		}
	}

	/**
	 * Makes the given page, a child of the container, fill the container and lays out its content.
	 * Called when a page is shown, since hidden pages are skipped by layout.
	 */
	public void layoutPage(Control page) {
		Rectangle area = page.getParent().getClientArea();
		page.setBounds(area.x + marginWidth_, area.y + marginHeight_,
				Math.max(0, area.width - 2 * marginWidth_), Math.max(0, area.height - 2 * marginHeight_));
		if (page instanceof Composite) {
			((Composite)page).layout(true, true);
		}
	}
}
