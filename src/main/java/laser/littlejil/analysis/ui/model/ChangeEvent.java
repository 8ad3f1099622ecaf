/*
 * Event whose source is the key ChangeListenerManager uses to find listeners.
 */
package laser.littlejil.analysis.ui.model;

import java.util.EventObject;

public class ChangeEvent extends EventObject {

	public ChangeEvent(Object source) {
		super(source);
	}
}
