/*
 * Stub: stands in for the maker's time line viewer of traces (editor id
 * littlejil.analysis.trace.TimeBarTraceViewer, bundle littlejil.analysis.trace).
 */
package laser.littlejil.analysis.trace.viewers;

import laser.littlejil.analysis.translation.utils.NameUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.trace.LJSimpleTrace;
import laser.littlejil.analysis.trace.LJTraceEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Draws a trace along a time line: one row per step instance (indented by nesting), a bar from
 * its first to its last event and a marker per event; the top row marks the events that map to
 * property events. Hovering over a marker shows the event.
 */
public class TimeBarTraceViewer extends TraceEditorPart {

  private static final int ROW = 22;

  private static final int COL = 26;

  private static final int INDENT = 12;

  private static final Color BAR = new Color(200, 215, 240);

  private Canvas canvas_;

  /** Step instance path -> its row (from 1; row 0 is the property row). */
  private final Map<String, Integer> rows_ = new LinkedHashMap<String, Integer>();

  private final List<String> rowLabels_ = new ArrayList<String>();

  private int labelWidth_;

  @Override
  public void createPartControl(Composite parent) {
    Composite top = new Composite(parent, SWT.NONE);
    top.setLayout(new GridLayout(1, false));
    new Label(top, SWT.NONE).setText(getSummary());

    for (LJTraceEvent e : getTrace().getEvents()) {
      String path = e.getStepPathText();
      if (!rows_.containsKey(path)) {
        rows_.put(path, rows_.size() + 1);
        String last = e.getStepPath().get(e.getStepPath().size() - 1);
        int hash = last.indexOf(LJSimpleTrace.INSTANCE_SEPARATOR);
        rowLabels_.add(NameUtils.stepName(last) + (hash < 0 ? "" : last.substring(hash)));
      }
    }

    ScrolledComposite scroll = new ScrolledComposite(top, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    scroll.setLayoutData(new GridData(GridData.FILL_BOTH));
    canvas_ = new Canvas(scroll, SWT.DOUBLE_BUFFERED);
    canvas_.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
    GC gc = new GC(canvas_);
    labelWidth_ = gc.textExtent("Property events").x;
    int r = 1;
    for (String path : rows_.keySet()) {
      int depth = path.split(String.valueOf(LJSimpleTrace.PATH_SEPARATOR)).length - 1;
      labelWidth_ = Math.max(labelWidth_, depth * INDENT + gc.textExtent(rowLabels_.get(r - 1)).x);
      r++;
    }
    gc.dispose();
    labelWidth_ += 16;
    int events = getTrace().getEvents().size();
    canvas_.setSize(labelWidth_ + (events + 1) * COL + 200, (rows_.size() + 2) * ROW);
    scroll.setContent(canvas_);
    canvas_.addPaintListener(this::paint);
    canvas_.addListener(SWT.MouseMove, ev -> canvas_.setToolTipText(describe(ev.x, ev.y)));
  }

  /** x of the left edge of time t's column. */
  private int x(int t) {
    return labelWidth_ + t * COL;
  }

  /** y of the top of a row; row 0 is the property row, below the time header. */
  private int y(int row) {
    return (row + 1) * ROW;
  }

  private void paint(PaintEvent pe) {
    GC gc = pe.gc;
    Display d = canvas_.getDisplay();
    List<LJTraceEvent> events = getTrace().getEvents();
    gc.setForeground(d.getSystemColor(SWT.COLOR_DARK_GRAY));
    for (int t = 0; t < events.size(); t++) {
      gc.drawString(Integer.toString(t), x(t) + 2, 2, true);
      gc.drawLine(x(t), ROW - 2, x(t), y(rows_.size() + 1));
    }
    gc.setForeground(d.getSystemColor(SWT.COLOR_BLACK));
    gc.drawString("Property events", 4, y(0) + 3, true);
    int r = 1;
    for (String path : rows_.keySet()) {
      int depth = path.split(String.valueOf(LJSimpleTrace.PATH_SEPARATOR)).length - 1;
      gc.drawString(rowLabels_.get(r - 1), 4 + depth * INDENT, y(r) + 3, true);
      int first = -1;
      int last = -1;
      for (int t = 0; t < events.size(); t++) {
        if (events.get(t).getStepPathText().equals(path)) {
          first = first < 0 ? t : first;
          last = t;
        }
      }
      gc.setBackground(BAR);
      gc.fillRectangle(x(first) + COL / 2, y(r) + 7, (last - first) * COL, ROW - 14);
      r++;
    }
    int labelEnd = 0;
    for (int t = 0; t < events.size(); t++) {
      LJTraceEvent e = events.get(t);
      int row = rows_.get(e.getStepPathText());
      gc.setBackground(colorOf(d, e.getStepEvent()));
      gc.fillRectangle(x(t) + 4, y(row) + 3, COL - 8, ROW - 6);
      gc.setForeground(d.getSystemColor(SWT.COLOR_WHITE));
      gc.drawString(e.getStepEvent().substring(0, 1), x(t) + 8, y(row) + 4, true);
      if (!e.getPropertyEvents().isEmpty()) {
        gc.setBackground(d.getSystemColor(SWT.COLOR_RED));
        gc.fillOval(x(t) + 7, y(0) + 5, COL - 14, ROW - 10);
        gc.setForeground(d.getSystemColor(SWT.COLOR_RED));
        // the names, where the previous ones leave room (the tooltip always has them)
        String names = String.join(", ", e.getPropertyEvents());
        if (x(t) + COL - 6 > labelEnd) {
          gc.drawString(names, x(t) + COL - 6, y(0) + 3, true);
          labelEnd = x(t) + COL - 6 + gc.textExtent(names).x + 4;
        }
        gc.drawRectangle(x(t) + 3, y(row) + 2, COL - 7, ROW - 5);
      }
    }
  }

  private static Color colorOf(Display d, String stepEvent) {
    if (stepEvent.startsWith("POSTED")) {
      return d.getSystemColor(SWT.COLOR_DARK_GRAY);
    } else if (stepEvent.startsWith("STARTED")) {
      return d.getSystemColor(SWT.COLOR_DARK_GREEN);
    } else if (stepEvent.startsWith("COMPLETED")) {
      return d.getSystemColor(SWT.COLOR_DARK_BLUE);
    } else if (stepEvent.startsWith("TERMINATED") || stepEvent.startsWith("EXCEPTION")) {
      return d.getSystemColor(SWT.COLOR_DARK_RED);
    }
    return d.getSystemColor(SWT.COLOR_DARK_MAGENTA);
  }

  /** The tooltip for a point: the event drawn there, or null. */
  private String describe(int px, int py) {
    int t = (px - labelWidth_) / COL;
    int row = py / ROW - 1;
    List<LJTraceEvent> events = getTrace().getEvents();
    if (px < labelWidth_ || t >= events.size() || row < 0) {
      return null;
    }
    LJTraceEvent e = events.get(t);
    if (row != 0 && rows_.get(e.getStepPathText()) != row) {
      return null;
    }
    return t + ": " + e.getStepPathText() + "  " + e.getStepEvent()
        + (e.getPropertyEvents().isEmpty() ? ""
            : "  -> " + String.join(", ", e.getPropertyEvents()));
  }

  @Override
  public void setFocus() {
    canvas_.setFocus();
  }
}
