// Stub: stands in for the maker's translator library (bundle littlejil.analysis.translator);
// a plain-Java settings store that also runs in the launched JVMs, outside OSGi.
package laser.littlejil.analysis.translation.utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A named section of string values and nested sections, saved to and loaded from an XML file.
 * The file holds one &lt;section name=".."&gt; element per section, with &lt;item key=".." value=".."/&gt;
 * for values and &lt;list key=".."&gt;&lt;item value=".."/&gt;&lt;/list&gt; for arrays. Values, arrays and
 * sections keep the order in which they were first put.
 */
public class DialogSettings {
	private static final String TAG_SECTION = "section";
	private static final String TAG_NAME = "name";
	private static final String TAG_ITEM = "item";
	private static final String TAG_LIST = "list";
	private static final String TAG_KEY = "key";
	private static final String TAG_VALUE = "value";

	private String name_;
	private Map<String, String> items_ = new LinkedHashMap<String, String>();
	private Map<String, String[]> arrayItems_ = new LinkedHashMap<String, String[]>();
	private Map<String, DialogSettings> sections_ = new LinkedHashMap<String, DialogSettings>();

	/**
	 * @param sectionName the name of this section; null for a root section
	 */
	public DialogSettings(String sectionName) {
		name_ = sectionName;
	}

	public String getName() {
		return name_;
	}

	/**
	 * Returns the value stored under key, or null when there is none.
	 */
	public String get(String key) {
		return items_.get(key);
	}

	public void put(String key, String value) {
		items_.put(key, value);
	}

	/**
	 * The keys of the string values, in the order they were first put.
	 */
	public String[] getKeys() {
		return items_.keySet().toArray(new String[items_.size()]);
	}

	/**
	 * Parses the value under key; throws NumberFormatException when it is absent or not a number.
	 */
	public int getInt(String key) throws NumberFormatException {
		String v = get(key);
		if (v == null)
			throw new NumberFormatException("No value for key \"" + key + "\"");
		return Integer.parseInt(v.trim());
	}

	public void put(String key, int value) {
		put(key, Integer.toString(value));
	}

	/**
	 * Returns true only when the value under key is "true" (ignoring case).
	 */
	public boolean getBoolean(String key) {
		return Boolean.parseBoolean(get(key));
	}

	public void put(String key, boolean value) {
		put(key, Boolean.toString(value));
	}

	/**
	 * Returns the array stored under key, or null when there is none.
	 */
	public String[] getArray(String key) {
		String[] a = arrayItems_.get(key);
		return a == null ? null : a.clone();
	}

	public void put(String key, String[] value) {
		arrayItems_.put(key, value == null ? null : value.clone());
	}

	/**
	 * Returns the nested section with this name, or null when there is none.
	 */
	public DialogSettings getSection(String sectionName) {
		return sections_.get(sectionName);
	}

	/**
	 * Adds a nested section; a section with the same name is replaced.
	 */
	public void addSection(DialogSettings section) {
		sections_.put(section.getName(), section);
	}

	public DialogSettings addNewSection(String sectionName) {
		DialogSettings s = new DialogSettings(sectionName);
		addSection(s);
		return s;
	}

	/**
	 * Returns the nested sections, in the order they were added.
	 */
	public DialogSettings[] getSections() {
		return sections_.values().toArray(new DialogSettings[sections_.size()]);
	}

	/**
	 * Replaces the contents of this section (not its name) with those of the file's root section.
	 */
	public void load(String fileName) throws IOException {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setExpandEntityReferences(false);
			DocumentBuilder builder = f.newDocumentBuilder();
			// Parse errors are reported through the exception only, not also printed.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(new File(fileName));
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException("Cannot read settings file " + fileName + ": " + e.getMessage(), e);
		}
		Element root = doc.getDocumentElement();
		if (!TAG_SECTION.equals(root.getTagName()))
			throw new IOException("Not a settings file: " + fileName);
		items_.clear();
		arrayItems_.clear();
		sections_.clear();
		read(root);
	}

	private void read(Element element) {
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (!(n instanceof Element))
				continue;
			Element e = (Element) n;
			if (TAG_ITEM.equals(e.getTagName())) {
				items_.put(e.getAttribute(TAG_KEY), e.getAttribute(TAG_VALUE));
			} else if (TAG_LIST.equals(e.getTagName())) {
				List<String> values = new ArrayList<String>();
				NodeList listItems = e.getChildNodes();
				for (int j = 0; j < listItems.getLength(); j++) {
					if (listItems.item(j) instanceof Element
							&& TAG_ITEM.equals(((Element) listItems.item(j)).getTagName()))
						values.add(((Element) listItems.item(j)).getAttribute(TAG_VALUE));
				}
				arrayItems_.put(e.getAttribute(TAG_KEY), values.toArray(new String[values.size()]));
			} else if (TAG_SECTION.equals(e.getTagName())) {
				DialogSettings s = new DialogSettings(e.getAttribute(TAG_NAME));
				s.read(e);
				addSection(s);
			}
		}
	}

	/**
	 * Writes this section and everything below it to the file, creating missing parent folders.
	 */
	public void save(String fileName) throws IOException {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		}
		doc.appendChild(write(doc));
		File file = new File(fileName);
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Cannot create folder " + parent);
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			t.transform(new DOMSource(doc), new StreamResult(file));
		} catch (TransformerException e) {
			throw new IOException("Cannot write settings file " + fileName + ": " + e.getMessage(), e);
		}
	}

	private Element write(Document doc) {
		Element e = doc.createElement(TAG_SECTION);
		e.setAttribute(TAG_NAME, name_ == null ? "" : name_);
		for (Map.Entry<String, String> item : items_.entrySet()) {
			if (item.getValue() == null)
				continue;
			Element i = doc.createElement(TAG_ITEM);
			i.setAttribute(TAG_KEY, item.getKey());
			i.setAttribute(TAG_VALUE, item.getValue());
			e.appendChild(i);
		}
		for (Map.Entry<String, String[]> list : arrayItems_.entrySet()) {
			if (list.getValue() == null)
				continue;
			Element l = doc.createElement(TAG_LIST);
			l.setAttribute(TAG_KEY, list.getKey());
			for (String v : list.getValue()) {
				Element i = doc.createElement(TAG_ITEM);
				i.setAttribute(TAG_VALUE, v == null ? "" : v);
				l.appendChild(i);
			}
			e.appendChild(l);
		}
		for (DialogSettings s : sections_.values())
			e.appendChild(s.write(doc));
		return e;
	}
}
