/*
 * Stub: stands in for the maker's trace library (bundle littlejil.analysis.trace): a node of the
 * structural (nested) view of a trace.
 */
package laser.littlejil.analysis.trace.structural;

import java.util.List;

/**
 * A node of a tree: a step instance whose children are its events and sub-step instances, in
 * trace order, or an event (no children).
 */
public interface ITreeNode {

  /** The parent, or null for the root. */
  public ITreeNode getParent();

  public List<? extends ITreeNode> getChildren();

  public String getLabel();
}
