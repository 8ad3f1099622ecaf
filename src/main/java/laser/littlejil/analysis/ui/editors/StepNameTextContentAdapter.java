/*
 * Inserts a chosen step name by keeping the text up to the last colon before the cursor, replacing
 * everything after it, and moving the caret to the end: "Top:Ch" with cursor 6 and "Child" becomes
 * "Top:Child", and with no colon the result is just "Child".
 */
package laser.littlejil.analysis.ui.editors;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class StepNameTextContentAdapter extends TextContentAdapter {

	@Override
	public void insertControlContents(Control control, String text, int cursorPosition) {
		String oldtext = ((Text)control).getText();
		int begin = cursorPosition - 1;
		while (begin >= 0 && oldtext.charAt(begin)!= ':')
			begin--;
		
		String first = "";
		if (begin >= 0) {
			first = oldtext.substring(0, begin) + ":";
		}
		
		String result = first + text;
		((Text)control).setText(result);
		((Text)control).setSelection(result.length(), result.length());
	}
}
