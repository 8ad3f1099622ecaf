// Stub: stands in for the maker's Little-JIL process model library (laser.lj.ast); a small
// replacement written from what the analysis plug-in uses. The .ljx format below is this stub's
// own plain XML.
package laser.lj.ast;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import laser.lj.ast.structure.Connector;
import laser.lj.ast.structure.HandlerConnector;
import laser.lj.ast.structure.InterfaceDeclaration;
import laser.lj.ast.structure.Module;
import laser.lj.ast.structure.ParameterBinding;
import laser.lj.ast.structure.Step;
import laser.lj.ast.structure.StepDeclaration;
import laser.lj.ast.structure.StepReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Reads one module from a .ljx file. The format:
 *
 * <pre>
 * &lt;module name="OrderHandling"&gt;                     one module; name required
 *   &lt;step name="HandleOrder" kind="sequential" exported="true"&gt;
 *     ...                                           top-level steps are the process fragments;
 *   &lt;/step&gt;                                         exported (default false) only on them
 * &lt;/module&gt;
 *
 * step: name (unique in the module), kind = leaf | sequential | parallel | choice | try.
 * Its children, in any order (substeps and handlers keep their order):
 *   &lt;param name="order" kind="in|out|inout|local" type="orders.Order"/&gt;
 *   &lt;exception type="orders.OutOfStockException"/&gt;   an exception the step may throw; optional
 *                                           name, by default the part of type after the last dot
 *   &lt;channel name="tracking" access="send|receive" type="orders.TrackingNumber"/&gt;
 *                                           a channel the step sends or receives on (type optional)
 *   &lt;prerequisite&gt; TARGET BIND* &lt;/prerequisite&gt;    at most one
 *   &lt;postrequisite&gt; TARGET BIND* &lt;/postrequisite&gt;  at most one
 *   &lt;substep cardinality="1"&gt; TARGET BIND* &lt;/substep&gt;  non-leaf steps only, at least one;
 *                                           cardinality (how many times the target runs) is
 *                                           n, n..m, n..*, ? (0..1), * (0..*) or + (1..*), default 1
 *   &lt;handler exception="orders.OutOfStockException" continuation="complete"&gt; TARGET? BIND* &lt;/handler&gt;
 *                                           non-leaf steps only; continuation = continue |
 *                                           complete (default) | restart | rethrow
 * TARGET = a nested &lt;step&gt; declaration, or &lt;ref step="ShipOrder" module="Shipping"/&gt;, a use of
 *          a step declared elsewhere (module omitted: a step of the same module; otherwise an
 *          exported fragment of the module with that name, resolved when a program is loaded)
 * BIND   = &lt;bind child="order" parent="order" dir="in|out|inout"/&gt;: child names a parameter of the
 *          TARGET step, parent a parameter of the step holding the connector. in copies the parent's
 *          value into the child when it starts, out copies the child's value back when it completes.
 * </pre>
 *
 * A missing or unreadable file, bad XML, an unknown element, kind or attribute value, a missing
 * required attribute, a duplicate step name or a binding naming an undeclared parameter gives an
 * IOException.
 */
public class LjxStore implements PersistentStoreInterface {

	@Override
	public Module retrieve(URI uri) throws IOException {
		InputStream in = uri.toURL().openStream();
		try {
			return retrieve(in, uri.getPath() != null ? uri.getPath() : uri.toString());
		} finally {
			in.close();
		}
	}

	@Override
	public Module retrieve(InputStream in, String sourceName) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
				}

				public void error(SAXParseException e) throws SAXException {
					throw e;
				}

				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
			doc = b.parse(new NonClosingStream(in));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException(sourceName + ": " + e.getMessage(), e);
		}
		try {
			return new Reader().readModule(doc.getDocumentElement());
		} catch (IOException e) {
			throw new IOException(sourceName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Reading state of one module: the step names seen so far.
	 */
	private static class Reader {
		private final Set<String> stepNames_ = new HashSet<String>();

		Module readModule(Element e) throws IOException {
			if (!e.getTagName().equals("module"))
				throw new IOException("root element must be <module>, not <" + e.getTagName() + ">");
			Module module = new Module(required(e, "name"));
			for (Element c : children(e)) {
				if (!c.getTagName().equals("step"))
					throw new IOException("unexpected <" + c.getTagName() + "> in <module>");
				String exported = c.getAttribute("exported");
				if (!exported.equals("") && !exported.equals("true") && !exported.equals("false"))
					throw new IOException("exported must be true or false, not \"" + exported + "\"");
				module.addProcessFragment(readStep(c), exported.equals("true"));
			}
			return module;
		}

		private StepDeclaration readStep(Element e) throws IOException {
			String name = required(e, "name");
			if (!stepNames_.add(name))
				throw new IOException("step \"" + name + "\" is declared twice");
			StepDeclaration.StepKind kind = enumValue(StepDeclaration.StepKind.class, e, "kind", null);
			StepDeclaration step = new StepDeclaration(name, kind);
			// Declarations first, so that bindings in connectors can be checked against them.
			for (Element c : children(e)) {
				String tag = c.getTagName();
				if (tag.equals("param")) {
					String pkind = required(c, "kind");
					InterfaceDeclaration.DeclarationKind dk;
					if (pkind.equals("in"))
						dk = InterfaceDeclaration.DeclarationKind.IN_PARAMETER;
					else if (pkind.equals("out"))
						dk = InterfaceDeclaration.DeclarationKind.OUT_PARAMETER;
					else if (pkind.equals("inout"))
						dk = InterfaceDeclaration.DeclarationKind.IN_OUT_PARAMETER;
					else if (pkind.equals("local"))
						dk = InterfaceDeclaration.DeclarationKind.LOCAL_PARAMETER;
					else
						throw new IOException("unknown parameter kind \"" + pkind + "\" in step \"" + name + "\"");
					step.addDeclaration(new InterfaceDeclaration(required(c, "name"), dk, required(c, "type"), null));
				} else if (tag.equals("exception")) {
					String type = required(c, "type");
					String ename = c.hasAttribute("name") ? c.getAttribute("name") : type.substring(type.lastIndexOf('.') + 1);
					step.addDeclaration(new InterfaceDeclaration(ename, InterfaceDeclaration.DeclarationKind.EXCEPTION, type, null));
				} else if (tag.equals("channel")) {
					String type = c.hasAttribute("type") ? c.getAttribute("type") : "java.lang.Object";
					step.addDeclaration(new InterfaceDeclaration(required(c, "name"),
							InterfaceDeclaration.DeclarationKind.CHANNEL, type,
							enumValue(InterfaceDeclaration.ChannelAccess.class, c, "access", null)));
				}
			}
			for (Element c : children(e)) {
				String tag = c.getTagName();
				if (tag.equals("param") || tag.equals("exception") || tag.equals("channel")) {
					continue;
				} else if (tag.equals("prerequisite")) {
					if (step.getPrerequisite() != null)
						throw new IOException("step \"" + name + "\" has two prerequisites");
					step.setPrerequisite(readConnector(c, step, null));
				} else if (tag.equals("postrequisite")) {
					if (step.getPostrequisite() != null)
						throw new IOException("step \"" + name + "\" has two postrequisites");
					step.setPostrequisite(readConnector(c, step, null));
				} else if (tag.equals("substep") || tag.equals("handler")) {
					if (kind == StepDeclaration.StepKind.LEAF)
						throw new IOException("leaf step \"" + name + "\" cannot have a <" + tag + ">");
					if (tag.equals("substep")) {
						Connector sub = readConnector(c, step, null);
						if (c.hasAttribute("cardinality"))
							readCardinality(sub, c.getAttribute("cardinality"), name);
						step.addSubstep(sub);
					} else {
						HandlerConnector.ContinuationKind k = enumValue(HandlerConnector.ContinuationKind.class, c,
								"continuation", HandlerConnector.ContinuationKind.COMPLETE);
						step.addHandler((HandlerConnector) readConnector(c, step, k));
					}
				} else {
					throw new IOException("unexpected <" + tag + "> in step \"" + name + "\"");
				}
			}
			if (kind != StepDeclaration.StepKind.LEAF && step.getSubsteps().isEmpty())
				throw new IOException("step \"" + name + "\" of kind " + kind + " has no substeps");
			return step;
		}

		/**
		 * Reads a prerequisite, postrequisite, substep or (when continuation is not null) handler.
		 */
		private Connector readConnector(Element e, StepDeclaration parent,
				HandlerConnector.ContinuationKind continuation) throws IOException {
			Step target = null;
			for (Element c : children(e)) {
				if (c.getTagName().equals("step") || c.getTagName().equals("ref")) {
					if (target != null)
						throw new IOException("<" + e.getTagName() + "> of step \"" + parent.getStepName()
								+ "\" has more than one target");
					if (c.getTagName().equals("step")) {
						if (c.hasAttribute("exported"))
							throw new IOException("only top-level steps can be exported (\"" + c.getAttribute("name") + "\")");
						target = readStep(c);
					} else {
						target = new StepReference(required(c, "step"),
								c.hasAttribute("module") ? c.getAttribute("module") : null);
					}
				} else if (!c.getTagName().equals("bind")) {
					throw new IOException("unexpected <" + c.getTagName() + "> in <" + e.getTagName() + "> of step \""
							+ parent.getStepName() + "\"");
				}
			}
			if (target == null && continuation == null)
				throw new IOException("<" + e.getTagName() + "> of step \"" + parent.getStepName() + "\" has no step");
			Connector connector = continuation == null ? new Connector(target)
					: new HandlerConnector(target, required(e, "exception"), continuation);
			for (Element c : children(e)) {
				if (!c.getTagName().equals("bind"))
					continue;
				if (target == null)
					throw new IOException("handler without step in \"" + parent.getStepName() + "\" cannot bind parameters");
				String child = required(c, "child");
				String par = required(c, "parent");
				String dir = required(c, "dir");
				ParameterBinding.Direction d;
				if (dir.equals("in"))
					d = ParameterBinding.Direction.IN;
				else if (dir.equals("out"))
					d = ParameterBinding.Direction.OUT;
				else if (dir.equals("inout"))
					d = ParameterBinding.Direction.IN_OUT;
				else
					throw new IOException("unknown binding direction \"" + dir + "\" in step \"" + parent.getStepName() + "\"");
				if (!isParameter(parent, par))
					throw new IOException("step \"" + parent.getStepName() + "\" has no parameter \"" + par + "\"");
				if (target instanceof StepDeclaration && !isParameter((StepDeclaration) target, child))
					throw new IOException("step \"" + ((StepDeclaration) target).getStepName()
							+ "\" has no parameter \"" + child + "\"");
				connector.addBinding(new ParameterBinding(child, par, d));
			}
			return connector;
		}
	}

	/**
	 * Reads n, n..m, n..*, ?, * or +.
	 */
	static void readCardinality(Connector sub, String text, String stepName) throws IOException {
		String t = text.equals("?") ? "0..1" : text.equals("*") ? "0..*" : text.equals("+") ? "1..*" : text;
		int dots = t.indexOf("..");
		try {
			int min = Integer.parseInt(dots < 0 ? t : t.substring(0, dots));
			String maxText = dots < 0 ? t : t.substring(dots + 2);
			int max = maxText.equals("*") ? -1 : Integer.parseInt(maxText);
			if (min < 0 || (max != -1 && max < min))
				throw new NumberFormatException();
			sub.setCardinality(min, max);
		} catch (NumberFormatException e) {
			throw new IOException("bad cardinality \"" + text + "\" in step \"" + stepName + "\"");
		}
	}

	static boolean isParameter(StepDeclaration step, String name) {
		InterfaceDeclaration d = step.getDeclaration(name);
		return d != null && (d.isInput() || d.isOutput());
	}

	private static String required(Element e, String attribute) throws IOException {
		String v = e.getAttribute(attribute);
		if (v.equals(""))
			throw new IOException("<" + e.getTagName() + "> needs attribute " + attribute
					+ (e.hasAttribute("name") ? " (\"" + e.getAttribute("name") + "\")" : ""));
		return v;
	}

	/**
	 * Reads an attribute as an enum constant, written in lower case in the file.
	 */
	private static <E extends Enum<E>> E enumValue(Class<E> type, Element e, String attribute, E dflt)
			throws IOException {
		String v = dflt != null && !e.hasAttribute(attribute) ? dflt.name().toLowerCase() : required(e, attribute);
		for (E c : type.getEnumConstants()) {
			if (c.name().toLowerCase().equals(v))
				return c;
		}
		throw new IOException("unknown " + attribute + " \"" + v + "\" in <" + e.getTagName() + ">");
	}

	private static List<Element> children(Element e) throws IOException {
		List<Element> list = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) n);
			else if (n.getNodeType() == Node.TEXT_NODE && !n.getNodeValue().trim().equals(""))
				throw new IOException("unexpected text \"" + n.getNodeValue().trim() + "\" in <" + e.getTagName() + ">");
		}
		return list;
	}

	/**
	 * Keeps the parser from closing a stream the caller owns.
	 */
	private static class NonClosingStream extends FilterInputStream {
		NonClosingStream(InputStream in) {
			super(in);
		}

		public void close() {
		}
	}
}
