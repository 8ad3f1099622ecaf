/*
 * Offers exception-name proposals that also match on the part after the last dot, so typing a
 * simple name finds a fully qualified exception name.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.Collection;

// We will use short name when searching
public class ExceptionNameContentProposalProvider extends DefaultContentProposalProvider { 

	public ExceptionNameContentProposalProvider(Collection<String> choices) {
		super(choices);
	}

	@Override
	protected boolean matches(String name, String contents) {
		if(super.matches(name, contents))
			return true;
		return super.matches(getShortName(name), contents);
	} 

	private String getShortName(String fullName) {
		int i = fullName.lastIndexOf('.');
		if(i > 0) {
			return fullName.substring(i + 1);
		}
		return fullName;
	}

}
