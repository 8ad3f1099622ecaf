package laser.littlejil.analysis.ui.editors;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Base of the editor inputs that carry one model holder. Two inputs are equal when they are of the
 * same class and carry the same holder, so findEditor finds the editor already open for a holder
 * and opening it again reuses that editor. The inputs are not persisted.
 */
abstract class HolderEditorInput<T> implements IEditorInput {

	private final T holder_;

	HolderEditorInput(T holder) {
		holder_ = holder;
	}

	T getHolder() {
		return holder_;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <A> A getAdapter(Class<A> adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass()
				&& ((HolderEditorInput<?>)obj).holder_ == holder_;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(holder_);
	}
}
