// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// reads and writes the event description templates.
package laser.littlejil.analysis.fta.derivation.configuration;

import laser.littlejil.analysis.translation.configuration.xml.XMLTags;
import laser.littlejil.analysis.translation.utils.DialogSettings;

/**
 * One item per event kind: key the kind name, value its template.
 */
public class EventDescriptionTemplatesXML implements XMLTags {
	public static void load(EventDescriptionTemplates templates, DialogSettings s) {
		for (String kind : s.getKeys())
			templates.setTemplate(kind, s.get(kind));
	}

	public static void save(EventDescriptionTemplates templates, DialogSettings s) {
		for (String kind : templates.getAllEventKindNames())
			s.put(kind, templates.getTemplate(kind));
	}
}
