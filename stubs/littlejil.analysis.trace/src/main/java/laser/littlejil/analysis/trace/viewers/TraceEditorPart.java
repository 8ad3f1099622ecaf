/*
 * Stub: stands in for the maker's trace viewers (bundle littlejil.analysis.trace): the read-only
 * editor part both viewers share.
 */
package laser.littlejil.analysis.trace.viewers;

import java.io.File;

import laser.littlejil.analysis.trace.LJSimpleTrace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Loads the trace file of an IPathEditorInput (a workspace file) or a file: IURIEditorInput (a
 * file outside the workspace); the trace is never changed.
 */
public abstract class TraceEditorPart extends EditorPart {

  private LJSimpleTrace trace_;

  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    File file = null;
    if (input instanceof IPathEditorInput) {
      file = ((IPathEditorInput) input).getPath().toFile();
    } else if (input instanceof IURIEditorInput
        && "file".equals(((IURIEditorInput) input).getURI().getScheme())) {
      file = new File(((IURIEditorInput) input).getURI());
    } else {
      throw new PartInitException("Invalid input: a trace file is expected");
    }
    trace_ = new LJSimpleTrace();
    try {
      trace_.load(file.getPath());
    } catch (Exception e) {
      throw new PartInitException("Could not load the trace " + file + ": " + e.getMessage(), e);
    }
    setSite(site);
    setInput(input);
    setPartName(input.getName());
  }

  protected LJSimpleTrace getTrace() {
    return trace_;
  }

  /** A one-line description of the trace from its headers. */
  protected String getSummary() {
    String property = trace_.getHeader("property");
    String constraints = trace_.getHeader("constraints");
    return (property == null ? "" : "Property: " + property)
        + (constraints == null || constraints.length() == 0 ? "" : "   Constraints: " + constraints)
        + "   Events: " + trace_.getEvents().size();
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
  }

  @Override
  public void doSaveAs() {
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }
}
