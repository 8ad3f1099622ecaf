/*
 * Keeps one shared registry that maps each watched object to the set of listeners interested in
 * it; fireChangeEvent looks up the event's source and calls changed on each listener in that set.
 * Every method is synchronized on the single instance, so the map is only touched under that lock.
 */
package laser.littlejil.analysis.ui.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ChangeListenerManager {
	private static ChangeListenerManager instance_ = new ChangeListenerManager();
	/**
	 * Keys match by the object's equals and hashCode; a listener added twice for one key is stored
	 * once.
	 */
	private Map<Object, Set<IChangeListener>> changeListenerMap_ = new HashMap<Object, Set<IChangeListener>>();
	
	private ChangeListenerManager() {
	}
	
	public static ChangeListenerManager instance() {
		return instance_;
	}	
	
	public synchronized void addChangeListener(Object obj, IChangeListener listener) {
		Set<IChangeListener> listeners = changeListenerMap_.get(obj);
		if (listeners == null) {
			listeners = new HashSet<IChangeListener>();
			changeListenerMap_.put(obj, listeners);
		}
		listeners.add(listener);
	}
	
	public synchronized void removeChangeListener(Object obj, IChangeListener listener) {
		Set<IChangeListener> listeners = changeListenerMap_.get(obj);
		if (listeners == null) {
			return;
		}
		
		listeners.remove(listener);
		// Removing the emptied entry keeps the map from holding objects no one listens to.
		if (listeners.size() == 0) {
			changeListenerMap_.remove(obj);
		}
	}
	
	public synchronized void removeChangeListener(IChangeListener listener) {
		Iterator<Object> iterator = changeListenerMap_.keySet().iterator();
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			Set<IChangeListener> listeners = changeListenerMap_.get(obj);
			listeners.remove(listener);
			// As in removeChangeListener(obj, listener), no empty set is left behind.
			if (listeners.size() == 0) {
				iterator.remove();
			}
		}
	}
	
	public synchronized void fireChangeEvent(ChangeEvent event) {
		Object obj = event.getSource();
		Set<IChangeListener> listeners = changeListenerMap_.get(obj);
		if (listeners == null) {
			return;
		}
		
		// Listeners run in the set's unspecified order while the lock is still held.
		Iterator<IChangeListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			IChangeListener listener = iterator.next();
			listener.changed(event);
		}
	}
}
