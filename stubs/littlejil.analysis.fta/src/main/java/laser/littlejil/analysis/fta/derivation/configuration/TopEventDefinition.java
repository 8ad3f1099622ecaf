// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the top event of a fault tree derivation.
package laser.littlejil.analysis.fta.derivation.configuration;

import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.translation.configuration.StepPattern;

/**
 * The top event: an artifact (a parameter of the step) that is wrong at the step instances the
 * step pattern picks, on input or on output.
 */
public class TopEventDefinition {
	private StepPattern stepPattern_ = new StepPattern();
	private String artifactName_ = "";
	private TopEventType type_ = TopEventType.WRONG_OUTPUT;

	public StepPattern getStepPattern() {
		return stepPattern_;
	}

	public void setStepPattern(StepPattern stepPattern) {
		stepPattern_ = stepPattern;
	}

	public String getArtifactName() {
		return artifactName_;
	}

	public void setArtifactName(String artifactName) {
		artifactName_ = artifactName;
	}

	public TopEventType getType() {
		return type_;
	}

	public void setType(TopEventType type) {
		type_ = type;
	}

	/**
	 * The top event as a tree event (without causes): its step is the pattern text.
	 */
	public FaultTreeEvent toEvent() {
		return new FaultTreeEvent(type_.getEventKind(), stepPattern_.toString(), artifactName_);
	}

	/**
	 * The default text of the top event, e.g. "report is wrong when Review:Check completes".
	 */
	public String getDescription() {
		FaultTreeEvent e = toEvent();
		String text = type_.getEventKind().getDefaultTemplate();
		text = text.replace("<" + EventKind.STEP + ">", e.getParameter(EventKind.STEP));
		return text.replace("<" + EventKind.ARTIFACT + ">", e.getParameter(EventKind.ARTIFACT));
	}
}
