// Stub: stands in for the maker's fault-tree analysis library (bundle littlejil.analysis.fta);
// an event of a fault tree.
package laser.littlejil.analysis.fta.faulttree;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An event: its kind, its parameters (step, artifact, exception) and, unless it is a basic event,
 * the gate that joins its causes. Basic events with the same kind and parameters are the same
 * event wherever they occur; this is what getKey() tells.
 */
public class FaultTreeEvent {
	private final EventKind kind_;
	private final Map<String, String> params_ = new LinkedHashMap<String, String>();
	private GateType gate_;
	private List<FaultTreeEvent> children_ = new ArrayList<FaultTreeEvent>();

	/**
	 * A basic event.
	 */
	public FaultTreeEvent(EventKind kind, String... paramValues) {
		this(kind, null, paramValues);
	}

	/**
	 * @param gate null for a basic event
	 * @param paramValues the values of kind.getParameters(), in that order
	 */
	public FaultTreeEvent(EventKind kind, GateType gate, String... paramValues) {
		kind_ = kind;
		gate_ = gate;
		String[] names = kind.getParameters();
		for (int i = 0; i < names.length && i < paramValues.length; i++)
			params_.put(names[i], paramValues[i]);
	}

	public EventKind getKind() {
		return kind_;
	}

	/**
	 * The value of a parameter (EventKind.STEP, ARTIFACT, EXCEPTION), or null.
	 */
	public String getParameter(String name) {
		return params_.get(name);
	}

	public Map<String, String> getParameters() {
		return params_;
	}

	public GateType getGate() {
		return gate_;
	}

	public void setGate(GateType gate) {
		gate_ = gate;
	}

	public boolean isBasic() {
		return gate_ == null;
	}

	/**
	 * The causes, joined by the gate; empty for a basic event. The list may be edited.
	 */
	public List<FaultTreeEvent> getChildren() {
		return children_;
	}

	public void setChildren(List<FaultTreeEvent> children) {
		children_ = children;
	}

	public void addChild(FaultTreeEvent child) {
		children_.add(child);
	}

	/**
	 * A copy of the kind, parameters and gate, without the causes.
	 */
	public FaultTreeEvent copyEvent() {
		FaultTreeEvent e = new FaultTreeEvent(kind_, gate_);
		e.params_.putAll(params_);
		return e;
	}

	/**
	 * Kind and parameters as one line without spaces: "KIND name=value&..." with the values URL
	 * encoded. Equal keys mean the same event.
	 */
	public String getKey() {
		StringBuilder b = new StringBuilder(kind_.name());
		b.append(' ');
		if (params_.isEmpty())
			b.append('-');
		boolean first = true;
		for (Map.Entry<String, String> p : params_.entrySet()) {
			if (!first)
				b.append('&');
			first = false;
			b.append(p.getKey()).append('=').append(encode(p.getValue()));
		}
		return b.toString();
	}

	/**
	 * Reads back getKey(): a basic event with that kind and those parameters.
	 * @throws IllegalArgumentException when the text is not a key
	 */
	public static FaultTreeEvent fromKey(String key) {
		String[] parts = key.trim().split(" ");
		if (parts.length != 2)
			throw new IllegalArgumentException("Not an event: " + key);
		FaultTreeEvent e = new FaultTreeEvent(EventKind.valueOf(parts[0]), (GateType) null);
		if (!parts[1].equals("-")) {
			for (String p : parts[1].split("&")) {
				int eq = p.indexOf('=');
				if (eq < 0)
					throw new IllegalArgumentException("Not an event: " + key);
				e.params_.put(p.substring(0, eq), decode(p.substring(eq + 1)));
			}
		}
		return e;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String toString() {
		return getKey();
	}
}
