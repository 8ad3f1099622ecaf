/*
 * Stub: stands in for the maker's trace library (bundle littlejil.analysis.trace): builds the
 * nesting of a trace's events under their step instances.
 */
package laser.littlejil.analysis.trace.structural;

import laser.littlejil.analysis.translation.utils.NameUtils;
import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.trace.LJSimpleTrace;
import laser.littlejil.analysis.trace.LJTraceEvent;

/**
 * A step-instance node (event == null) or an event node of a trace tree.
 */
public class TraceTreeNode implements ITreeNode {

  private final TraceTreeNode parent_;

  private final String segment_;

  private final LJTraceEvent event_;

  private final int time_;

  private final List<TraceTreeNode> children_ = new ArrayList<TraceTreeNode>();

  private TraceTreeNode(TraceTreeNode parent, String segment, LJTraceEvent event, int time) {
    parent_ = parent;
    segment_ = segment;
    event_ = event;
    time_ = time;
    if (parent != null) {
      parent.children_.add(this);
    }
  }

  /**
   * Builds the tree of a trace. The returned root has no label; its children are the top step
   * instances. Each event goes under the step instance its path names, created on first use.
   */
  public static TraceTreeNode build(LJSimpleTrace trace) {
    TraceTreeNode root = new TraceTreeNode(null, null, null, -1);
    int time = 0;
    for (LJTraceEvent e : trace.getEvents()) {
      TraceTreeNode node = root;
      for (String segment : e.getStepPath()) {
        TraceTreeNode child = null;
        for (TraceTreeNode c : node.children_) {
          if (c.event_ == null && segment.equals(c.segment_)) {
            child = c;
          }
        }
        node = child != null ? child : new TraceTreeNode(node, segment, null, time);
      }
      new TraceTreeNode(node, null, e, time);
      time++;
    }
    return root;
  }

  @Override
  public ITreeNode getParent() {
    return parent_;
  }

  @Override
  public List<TraceTreeNode> getChildren() {
    return children_;
  }

  /** The step name (with "#k" for a later instance) or the event text. */
  @Override
  public String getLabel() {
    if (event_ != null) {
      return event_.getStepEvent();
    }
    if (segment_ == null) {
      return "";
    }
    int hash = segment_.indexOf(LJSimpleTrace.INSTANCE_SEPARATOR);
    return NameUtils.stepName(segment_) + (hash < 0 ? "" : segment_.substring(hash));
  }

  /** The event of an event node, null for a step node. */
  public LJTraceEvent getEvent() {
    return event_;
  }

  /** The position of the event (or of the step instance's first event) in the trace, from 0. */
  public int getTime() {
    return time_;
  }
}
