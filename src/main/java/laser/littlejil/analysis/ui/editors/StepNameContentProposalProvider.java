/*
 * Offers step-name completions for the text after the last colon before the cursor. Names are
 * copied and sorted once at construction, kept when they start with that text ignoring case, and
 * wrapped as content proposals with no label or description.
 */
package laser.littlejil.analysis.ui.editors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;

public class StepNameContentProposalProvider implements IContentProposalProvider {
	protected String[] names_;
	protected int position_;

	public StepNameContentProposalProvider(Collection<String> names) {
		names_ = names.toArray(new String[names.size()]);
		Arrays.sort(names_);
	}
	
	@Override
	public IContentProposal[] getProposals(String contents, int position) {
		position_ = position;
		
		List<String> proposals = new ArrayList<String>();
		// Scans back from the cursor to the nearest colon. For "Top:Ch" with position 6, begin
		// stops at index 3 and the pattern is "Ch"; with no colon begin ends at -1 and the whole
		// contents is the pattern.
		int begin = position -1;
		while (begin >= 0 && contents.charAt(begin)!= ':')
			begin--;
		
		String pattern="";
		if (begin < contents.length()) {
			pattern = contents.substring(begin + 1);
		}
		
		for (String name : names_) {
			if (matches(name, pattern)) {
				proposals.add(name);
			}
		}
		
		return convert(proposals, position);
	}

	/**
	 * An exact case-insensitive match is left out, so a fully typed name stops proposing itself:
	 * the pattern "child" proposes "ChildA" but not "Child".
	 */
	protected boolean matches(String name, String contents) {
		if (name.toLowerCase().equals(contents.toLowerCase())) {
			return false;
		}
		else {
			return name.toLowerCase().startsWith(contents.toLowerCase());
		}
	}
	
	protected IContentProposal[] convert(List<String> proposals, final int position) {
		IContentProposal[] contentProposals = new IContentProposal[proposals.size()];
		for (int i = 0; i < proposals.size(); i++) {
			final String proposal = proposals.get(i);
			contentProposals[i] = new IContentProposal() {
				@Override
				public String getContent() {
					return proposal;
				}
				@Override
				public String getDescription() {
					return null;
				}
				@Override
				public String getLabel() {
					return null;
				}
				@Override
				public int getCursorPosition() {
					// Reads the field when asked, so every proposal reports the position from the
					// most recent getProposals call.
					return position_;
				}
			};
		}
		
		return contentProposals;
	}
}
