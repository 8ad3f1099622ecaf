/*
 * A toolbar action with a drop-down: clicking the button runs the first added action, and the
 * drop-down lists every added action. The menu is built lazily on the first getMenu call and
 * reused until dispose, so actions added after that call appear only once the menu is rebuilt.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class ShowViolationTraceMenu extends Action implements IMenuCreator {
	private Menu menu = null;
	private List<Action> actions_;

	public ShowViolationTraceMenu() {
		super("Show Violation Trace", Action.AS_DROP_DOWN_MENU);
		setMenuCreator(this);
		actions_ = new ArrayList<Action>();
	}

	public void run() {
		// With no actions added, a click does nothing.
		if (actions_.size() > 0)
			actions_.get(0).run();
	}

	public void addAction(Action action) {
		actions_.add(action);
	}
	
	private void fillMenu(Menu m){
		for (Action action : actions_) {
			ActionContributionItem menuitem = new ActionContributionItem(action);
			// An index of -1 appends each item in insertion order.
			menuitem.fill(m, -1);
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		// Both getMenu overloads share one menu field, so whichever is called first decides the
		// menu's parent.
		if (menu == null) {
			menu = new Menu(parent);
			fillMenu(menu);
		}
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		if (menu == null) {
			menu = new Menu(parent);
			fillMenu(menu);
		}
		return menu;
	}

	@Override
	public void dispose() {
		if (menu != null)
			menu.dispose();
		// A later getMenu builds a new menu.
		menu = null;
	}
}
