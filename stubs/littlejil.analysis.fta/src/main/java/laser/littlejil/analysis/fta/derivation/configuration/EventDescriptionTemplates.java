// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// the editable description templates of the fault-tree event kinds.
package laser.littlejil.analysis.fta.derivation.configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;

/**
 * One template per event kind (EventKind names). A template is text in which "&lt;step&gt;",
 * "&lt;artifact&gt;" and "&lt;exception&gt;" stand for the event's step, artifact and exception. Every
 * kind starts with its default template.
 */
public class EventDescriptionTemplates {
	private final Map<String, String> templates_ = new LinkedHashMap<String, String>();

	public EventDescriptionTemplates() {
		for (EventKind k : EventKind.values())
			templates_.put(k.name(), k.getDefaultTemplate());
	}

	public Collection<String> getAllEventKindNames() {
		return new ArrayList<String>(templates_.keySet());
	}

	/**
	 * The parameters a kind's template may use, as "&lt;step&gt;"; empty for an unknown kind.
	 */
	public List<String> getParameters(String kind) {
		List<String> ret = new ArrayList<String>();
		if (templates_.containsKey(kind)) {
			for (String p : EventKind.valueOf(kind).getParameters())
				ret.add("<" + p + ">");
		}
		return ret;
	}

	/**
	 * The template of a kind, or null for an unknown kind.
	 */
	public String getTemplate(String kind) {
		return templates_.get(kind);
	}

	/**
	 * Sets the template of a known kind; other kinds are ignored.
	 */
	public void setTemplate(String kind, String template) {
		if (templates_.containsKey(kind))
			templates_.put(kind, template);
	}

	/**
	 * The event's text: its kind's template (the default one when the template is blank) with the
	 * parameters filled in.
	 */
	public String describe(FaultTreeEvent event) {
		String text = templates_.get(event.getKind().name());
		if (text == null || text.trim().length() == 0)
			text = event.getKind().getDefaultTemplate();
		for (Map.Entry<String, String> p : event.getParameters().entrySet())
			text = text.replace("<" + p.getKey() + ">", p.getValue());
		return text;
	}
}
