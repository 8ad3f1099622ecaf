package laser.littlejil.analysis.tests.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.ui.model.LJAnalysisType;
import laser.littlejil.analysis.ui.wizard.LJAnalysisProjectCreationOperation;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Works the workbench from the test thread as a user does: UI work runs in the display thread,
 * tree items are clicked and expanded, context menu items and dialog buttons are pressed. Anything
 * that may open a modal dialog is started asynchronously and awaited with waitFor.
 */
public class Ui {
	public interface Work {
		void run() throws Exception;
	}

	@SuppressWarnings("unchecked")
	public static <T> T call(Callable<T> c) {
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = c.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] instanceof Error)
			throw (Error)result[1];
		if (result[1] != null)
			throw new RuntimeException((Throwable)result[1]);
		return (T)result[0];
	}

	public static void run(Work w) {
		call(() -> {
			w.run();
			return null;
		});
	}

	public static void async(Runnable r) {
		Display.getDefault().asyncExec(r);
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws InterruptedException {
		waitFor(what, 20, condition);
	}

	public static void waitFor(String what, int seconds, Callable<Boolean> condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!call(condition)) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; dialogs: " + call(Ui::dialogs));
			Thread.sleep(50);
		}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** A new analysis project made by the plug-in's creation operation (replacing an old one). */
	public static IProject createProject(String name, LJAnalysisType type) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		run(() -> {
			if (project.exists())
				project.delete(true, true, null);
			new LJAnalysisProjectCreationOperation(name, type).run(new NullProgressMonitor());
		});
		return project;
	}

	public static CommonNavigator navigator() {
		return call(() -> (CommonNavigator)page().showView(LJAnalysisPlugin.NAVIGATOR_VIEW_ID));
	}

	/** The expanded tree item of an element the viewer can find by equality (a project). */
	public static TreeItem item(CommonNavigator nav, Object element) {
		return call(() -> {
			nav.getCommonViewer().expandToLevel(element, 1);
			return (TreeItem)nav.getCommonViewer().testFindItem(element);
		});
	}

	/** The child of an item with the given label, expanded as a user's click on its arrow does. */
	public static TreeItem child(TreeItem parent, String label) {
		TreeItem found = call(() -> {
			for (TreeItem i : parent.getItems()) {
				if (label.equals(i.getText())) {
					Event e = new Event();
					e.item = i;
					i.getParent().notifyListeners(SWT.Expand, e);
					i.setExpanded(true);
					return i;
				}
			}
			return null;
		});
		assertNotNull(label + " under " + labels(parent), found);
		return found;
	}

	public static List<String> labels(TreeItem parent) {
		return call(() -> {
			List<String> labels = new ArrayList<String>();
			for (TreeItem i : parent.getItems())
				labels.add(i.getText());
			return labels;
		});
	}

	public static void click(TreeItem item, boolean twice) {
		run(() -> {
			item.getParent().setSelection(item);
			Event e = new Event();
			e.item = item;
			item.getParent().notifyListeners(twice ? SWT.DefaultSelection : SWT.Selection, e);
		});
	}

	/** Opens the navigator's context menu and chooses the item, without waiting for its action. */
	public static void chooseFromMenu(CommonNavigator nav, String label) {
		Menu menu = call(() -> nav.getCommonViewer().getTree().getMenu());
		MenuItem item = call(() -> {
			menu.notifyListeners(SWT.Show, new Event());
			for (MenuItem i : menu.getItems()) {
				if (label.equals(i.getText().replace("&", "")))
					return i;
			}
			menu.notifyListeners(SWT.Hide, new Event());
			return null;
		});
		assertNotNull("menu item " + label, item);
		async(() -> {
			item.notifyListeners(SWT.Selection, new Event());
			if (!menu.isDisposed())
				menu.notifyListeners(SWT.Hide, new Event());
		});
	}

	public static Shell shell(String title) {
		for (Shell s : Display.getDefault().getShells()) {
			if (!s.isDisposed() && s.isVisible() && title.equals(s.getText()))
				return s;
		}
		return null;
	}

	public static Button button(Composite parent, String label) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Button && label.equals(((Button)c).getText().replace("&", "")))
				return (Button)c;
			if (c instanceof Composite) {
				Button b = button((Composite)c, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/** Waits for the dialog with the title and presses its button. */
	public static void answer(String title, String label) throws InterruptedException {
		waitFor("dialog " + title, () -> shell(title) != null);
		run(() -> button(shell(title), label).notifyListeners(SWT.Selection, new Event()));
	}

	/** The title and texts of each open dialog. */
	public static List<String> dialogs() {
		List<String> dialogs = new ArrayList<String>();
		for (Shell s : Display.getDefault().getShells()) {
			if (!s.isDisposed() && s.getData() instanceof Dialog) {
				StringBuilder text = new StringBuilder(s.getText());
				texts(s, text);
				dialogs.add(text.toString());
			}
		}
		return dialogs;
	}

	private static void texts(Composite parent, StringBuilder text) {
		for (Control c : parent.getChildren()) {
			if (c instanceof Label)
				text.append(" | ").append(((Label)c).getText());
			else if (c instanceof Composite)
				texts((Composite)c, text);
		}
	}

	/** Closes dialogs a failed test left open, then every editor. */
	public static void cleanUp() {
		run(() -> {
			for (Shell s : Display.getDefault().getShells()) {
				if (!s.isDisposed() && s.getData() instanceof Dialog)
					((Dialog)s.getData()).close();
			}
			page().closeAllEditors(false);
		});
	}

	/** The first control of the type, the given one or one under it, depth first; null if none. */
	public static <T> T control(Control c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		for (Control k : c instanceof Composite ? ((Composite)c).getChildren() : new Control[0]) {
			T found = control(k, type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Selects the widget later, as a click that may open a dialog does. */
	public static void press(Widget w) {
		async(() -> w.notifyListeners(SWT.Selection, new Event()));
	}

	/** The controls of the type under the composite, depth first. */
	public static <T> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(controls((Composite)c, type));
		}
		return found;
	}
}
