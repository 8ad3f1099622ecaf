/*
 * Abstract base for pages that edit one event binding inside an event-binding settings tab.
 * Subclasses build their widgets in createControl, register the root widget with setControl, and
 * receive the binding to edit through setEventBinding. The base class passes messages and dirty
 * state up to the containing tab, and gets a content provider built from the tab's process info.
 */
package laser.littlejil.analysis.ui.editors;

import laser.littlejil.analysis.ui.model.ProcessContentProvider;
import laser.littlejil.analysis.ui.model.ProcessContentProviderFactory;
import laser.littlejil.analysis.ui.model.ValidationResult;
import laser.littlejil.analysis.verification.configuration.binding.IEventBinding;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public abstract class BindingPage {

	private Control control_;
	private EventBindingSettingTab containerEditor_;
	private TreeViewer bindingTree_;
	
	public BindingPage(EventBindingSettingTab containerEditor, TreeViewer bindingTree) {
		this.containerEditor_ = containerEditor;
		this.bindingTree_ = bindingTree;
	}
	
	public Control getControl() {
		return control_;
	}
	protected void setControl(Control control) {
		control_ = control;
	}
	
	public ProcessContentProvider getProcessContentProvider() {
		// Each call asks the factory again, using the container's current process info.
		return ProcessContentProviderFactory.get(containerEditor_.getProcessInfoHolder().getProcessInfo());
	}
	
	public void setMessage(ValidationResult msg) {
		containerEditor_.setMessage(msg);
	}
	
	protected void setDirty() {
		// The binding tree is refreshed first so its labels show the edited binding before the
		// container is marked dirty.
		this.bindingTree_.refresh();
		containerEditor_.setDirty();
	}
	
	public abstract void createControl(Composite parent);
	public abstract void setEventBinding(IEventBinding binding);
}
