/*
 * Stub: stands in for the maker's structural text viewer of traces (editor id
 * laser.littlejil.trace.viewers.StructuredTextualViewer, bundle littlejil.analysis.trace).
 */
package laser.littlejil.analysis.trace.viewers;

import laser.littlejil.analysis.trace.structural.ITreeNode;
import laser.littlejil.analysis.trace.structural.TraceTreeNode;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the events of a trace under their step instances, nested as the steps are, with each
 * event's position in the trace and the property events it maps to.
 */
public class StructuredTextualViewer extends TraceEditorPart {

  private TreeViewer viewer_;

  @Override
  public void createPartControl(Composite parent) {
    Composite top = new Composite(parent, SWT.NONE);
    top.setLayout(new GridLayout(1, false));
    new Label(top, SWT.NONE).setText(getSummary());

    viewer_ = new TreeViewer(top, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
    viewer_.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
    viewer_.getTree().setHeaderVisible(true);
    viewer_.getTree().setLinesVisible(true);
    column("Step / Event", 320, node -> node.getLabel());
    column("Time", 60, node -> node.getEvent() == null ? "" : Integer.toString(node.getTime()));
    column("Property Events", 220, node -> node.getEvent() == null ? ""
        : String.join(", ", node.getEvent().getPropertyEvents()));
    viewer_.setContentProvider(new ITreeContentProvider() {
      @Override
      public Object[] getElements(Object input) {
        return ((ITreeNode) input).getChildren().toArray();
      }

      @Override
      public Object[] getChildren(Object element) {
        return ((ITreeNode) element).getChildren().toArray();
      }

      @Override
      public Object getParent(Object element) {
        return ((ITreeNode) element).getParent();
      }

      @Override
      public boolean hasChildren(Object element) {
        return !((ITreeNode) element).getChildren().isEmpty();
      }
    });
    viewer_.setInput(TraceTreeNode.build(getTrace()));
    viewer_.expandAll();
  }

  private interface Text {
    String of(TraceTreeNode node);
  }

  private void column(String title, int width, Text text) {
    TreeViewerColumn column = new TreeViewerColumn(viewer_, SWT.LEFT);
    column.getColumn().setText(title);
    column.getColumn().setWidth(width);
    column.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        return text.of((TraceTreeNode) element);
      }
    });
  }

  @Override
  public void setFocus() {
    viewer_.getControl().setFocus();
  }
}
