/*
 * Callback that ChangeListenerManager invokes for events on a registered object.
 */
package laser.littlejil.analysis.ui.model;

import java.util.EventListener;

public interface IChangeListener extends EventListener {

	public void changed(ChangeEvent event);
}
