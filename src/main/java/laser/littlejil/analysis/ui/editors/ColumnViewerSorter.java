/*
 * Comparator tied to one table column. Clicking the column header cycles the viewer's sort through
 * ascending, descending and off. A click installs this sorter ascending if another sorter or none
 * is active. setSorter updates the table's sort indicator and either installs the comparator or
 * refreshes the viewer. compare multiplies the subclass's doCompare result by the stored
 * direction.
 */
package laser.littlejil.analysis.ui.editors;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public abstract class ColumnViewerSorter extends ViewerComparator {
	  public static final int ASC = 1;

	  public static final int NONE = 0;

	  public static final int DESC = -1;

	  private int direction = NONE;

	  private TableViewerColumn column_;

	  private ColumnViewer viewer_;

	  public ColumnViewerSorter(ColumnViewer viewer, TableViewerColumn column) {
	    this.column_ = column;
	    this.viewer_ = viewer;
	    this.column_.getColumn().addSelectionListener(new SelectionAdapter() {
	      public void widgetSelected(SelectionEvent e) {
	        if(viewer_.getComparator() != null) {
	          if(viewer_.getComparator() == ColumnViewerSorter.this) {
	            int currentDirection = direction;

	            if(currentDirection == ASC) {
	              // When this sorter is already active, a click moves ascending to descending, and
	              // descending to off.
	              setSorter(ColumnViewerSorter.this, DESC);
	            } else if(currentDirection == DESC) {
	              setSorter(ColumnViewerSorter.this, NONE);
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

	  public void setSorter(ColumnViewerSorter sorter, int direction) {
	    // Turning sorting off clears the table's indicator and removes the comparator, but leaves
	    // the stored direction unchanged.
	    if(direction == NONE) {
	      column_.getColumn().getParent().setSortColumn(null);
	      column_.getColumn().getParent().setSortDirection(SWT.NONE);
	      viewer_.setComparator(null);
	    } else {
	      column_.getColumn().getParent().setSortColumn(column_.getColumn());
	      sorter.direction = direction;
	      
	      if(direction == ASC) {
	        // Ascending is shown with the SWT DOWN arrow and descending with UP.
	        column_.getColumn().getParent().setSortDirection(SWT.DOWN);
	      } else {
	        column_.getColumn().getParent().setSortDirection(SWT.UP);
	      }
	      
	      // If the comparator is already installed, a refresh re-sorts with the new direction;
	      // otherwise setComparator installs it.
	      if(viewer_.getComparator() == sorter) {
	        viewer_.refresh();
	      } else {
	        viewer_.setComparator(sorter);
	      } 
	    }
	  }

	  @Override
	  public int compare(Viewer viewer, Object e1, Object e2) {
	    // Direction 1 keeps doCompare's order and -1 reverses it; for example, a doCompare result
	    // of 3 becomes -3 when descending.
	    return direction * doCompare(viewer, e1, e2);
	  }

	  protected abstract int doCompare(Viewer viewer, Object e1, Object e2);
}
