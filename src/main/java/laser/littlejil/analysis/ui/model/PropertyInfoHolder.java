/*
 * Wraps a property info with a link to its parent setting holder and picks out its primary events.
 */
package laser.littlejil.analysis.ui.model;

import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.verification.configuration.IPropertyEvent;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;

public class PropertyInfoHolder {
	private IPropertyInfo propertyInfo_;
	
	private LJVerificationSettingHolder parent_;

	public IPropertyInfo getPropertyInfo() {
		return propertyInfo_;
	}

	public void setPropertyInfo(IPropertyInfo propertyInfo) {
		this.propertyInfo_ = propertyInfo;
	}

	public LJVerificationSettingHolder getParent() {
		return parent_;
	}

	public void setParent(LJVerificationSettingHolder parent) {
		this.parent_ = parent;
	}
	
	/**
	 * Builds a new list on each call, in the order getAllEvents yields the events; with no
	 * property info set, the list is empty.
	 */
	public List<IPropertyEvent> getPrimaryEvents() {
		List<IPropertyEvent> events = new ArrayList<IPropertyEvent>();
		if(propertyInfo_ == null) return events;
		for(IPropertyEvent e : propertyInfo_.getAllEvents()) {
			if(e.isPrimary())
				events.add(e);
		}
		return events;		
	}
}
