/*
 * Offers completion proposals from a sorted list of names, matching each name whose lowercase form
 * starts with the lowercase typed text. getProposals filters the names with matches and wraps the
 * matching names with convert. The caret position from the latest request is kept in one shared
 * field, which every proposal reads when asked for its cursor position.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class DefaultContentProposalProvider implements IContentProposalProvider {
	
	protected String[] names_;
	private int position_;
	
	public DefaultContentProposalProvider(Collection<String> names) {
		// The names are copied into an array and sorted in natural String order, which is
		// case-sensitive, and proposals come out in that order.
		names_ = names.toArray(new String[names.size()]);
		Arrays.sort(names_);
	}
	
	public void resetContent(Collection<String> names) {
		names_ = names.toArray(new String[names.size()]);
		Arrays.sort(names_);
	}

	@Override
	public IContentProposal[] getProposals(String contents,int position)
	{
		this.position_ = position;
		
		List<String> proposals = new ArrayList<String>();
		
		for (String name : names_) {
			if (matches(name,contents)) {
				proposals.add(name);
			}
		}
		return convert(proposals);
	}
	
	protected boolean matches(String name, String contents) {
		// An exact match, ignoring case, is not proposed; for example, input foo proposes Food but
		// not FOO.
		if (name.toLowerCase().equals(contents.toLowerCase())) 
			return false;
		return name.toLowerCase().startsWith(contents.toLowerCase());
	}
	
	protected IContentProposal[] convert(List<String> proposals) {
		IContentProposal[] contentProposals = new IContentProposal[proposals.size()];
		for (int i = 0; i < proposals.size(); i++) {
            final String proposal = proposals.get(i);
            contentProposals[i] = new IContentProposal() {
                public String getContent() {
                    return proposal;
                }

                public String getDescription() {
                    return null;
                }

                public String getLabel() {
                    return null;
                }
                
                public int getCursorPosition() {
                	// The field is read at call time, so older proposals report the position from
                	// the most recent getProposals call.
                	return position_;
                }
            };
        }
        return contentProposals;
	}
	
	
}
