package laser.littlejil.analysis.ui.editors;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Replaces the whole text with the chosen proposal and puts the caret at the end, for fields that
 * hold one name (parameter, exception, channel). Example: "ar", proposal "artifact" gives
 * "artifact".
 */
public class DefaultNameTextContentAdapter extends TextContentAdapter {

	@Override
	public void insertControlContents(Control control, String text, int cursorPosition) {
		((Text)control).setText(text);
		((Text)control).setSelection(text.length(), text.length());
	}
}
