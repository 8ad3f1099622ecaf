// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the texts shown for fault-tree events.
package laser.littlejil.analysis.fta.derivation.configuration;

import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;

/**
 * Gives the text of an event; IFaultTree.getEventDescGenerator makes one from the setting's
 * EventDescriptionTemplates.
 */
public abstract class AbstractEventDescGenerator {
	public abstract String getDescription(FaultTreeEvent event);
}
