/*
 * Base for tabs in a settings tab folder. Subclasses build their widgets in createControl and
 * check their data in validate, then report the result through setMessage. setMessage sets the
 * tab's icon and valid flag from the message type and passes the message on to the container
 * editor. setContainerEditor must be called before setMessage or setDirty.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.LJAnalysisPlugin;
import laser.littlejil.analysis.ui.model.ChangeEvent;
import laser.littlejil.analysis.ui.model.ChangeListenerManager;
import laser.littlejil.analysis.ui.model.MsgType;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;

public abstract class SettingTab extends CTabItem {
	private Image settingErrorImage_;
	private Image settingWarningImage_;
	private EditorPartWithHeader containerEditor_;
	private String tabName_;
	private boolean valid_;

	public SettingTab(CTabFolder parent, int style) {
		super(parent, style);
		// Both icons are created once per tab and released in dispose.
		settingErrorImage_ = LJAnalysisPlugin.getImageDescriptor("icons/setting-error.gif").createImage();
		settingWarningImage_ = LJAnalysisPlugin.getImageDescriptor("icons/setting-warning.gif").createImage();
	}

	public EditorPartWithHeader getContainerEditor() {
		return containerEditor_;
	}

	public void setContainerEditor(EditorPartWithHeader containerEditor) {
		containerEditor_ = containerEditor;
	}

	public String getTabName() {
		return tabName_;
	}

	public void setTabName(String name) {
		tabName_ = name;
	}

	public abstract void createControl();

	public void fireChangeEvent(ChangeEvent event) {
		ChangeListenerManager.instance().fireChangeEvent(event);
	}

	public void setMessage(ValidationResult msg) {
		// An ERROR makes the tab invalid with the error icon. A WARNING keeps it valid with the
		// warning icon. Any other type clears the icon and leaves the tab valid.
		if (msg.getType() == MsgType.ERROR) {
			setImage(settingErrorImage_);
			setValid(false);
		} else if (msg.getType() == MsgType.WARNING) {
			setImage(settingWarningImage_);
			setValid(true);
		} else {
			setImage(null);
			setValid(true);
		}
		containerEditor_.setMessage(msg);
	}

	public void setDirty() {
		containerEditor_.setDirty(true);
	}

	public boolean isValid() {
		return valid_;
	}

	public void setValid(boolean valid) {
		valid_ = valid;
	}
	
	public void dispose(){
		// Nulling the images after disposing them means a second dispose call frees nothing twice.
		super.dispose();
		if(settingErrorImage_!=null){
			settingErrorImage_.dispose();
			settingErrorImage_ = null;
		}
		if(settingWarningImage_!=null){
			settingWarningImage_.dispose();
			settingWarningImage_ = null;
		}
	}

	public abstract void validate();
}
