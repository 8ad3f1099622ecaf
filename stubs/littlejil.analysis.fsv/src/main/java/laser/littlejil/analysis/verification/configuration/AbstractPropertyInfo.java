/*
 * Stub: part of the stand-in for the maker's finite-state verification library; what the
 * property files have in common: reading the file when it has changed, and the directive text of
 * ".qre" and ".per" files.
 */
package laser.littlejil.analysis.verification.configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;

public abstract class AbstractPropertyInfo implements IPropertyInfo {
	private String fileName_ = "";
	private Definition definition_;
	private long stamp_;

	/** What a file says: its events and the sequences it allows (null: nothing chosen). */
	protected static final class Definition {
		final List<IPropertyEvent> events_;
		final PropertyAutomaton feasible_;

		Definition(List<IPropertyEvent> events, PropertyAutomaton feasible) {
			events_ = Collections.unmodifiableList(events);
			feasible_ = feasible;
		}
	}

	public String getFileName() {
		return fileName_;
	}

	public void setFileName(String fileName) {
		fileName_ = fileName;
		invalidate();
	}

	protected void invalidate() {
		definition_ = null;
	}

	public Collection<IPropertyEvent> getAllEvents() {
		return definition().events_;
	}

	public PropertyAutomaton getAutomaton() {
		return getConstraintAutomaton().complement(PropertyAutomaton.Kind.VIOLATION);
	}

	public PropertyAutomaton getConstraintAutomaton() {
		Definition d = definition();
		if (d.feasible_ == null)
			throw new ConfigurationFileException("No property \"" + getPropertyName() + "\" in " + fileName_);
		return d.feasible_;
	}

	public String getPropertyName() {
		String name = new File(fileName_).getName();
		return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
	}

	/** The file's definition, read again when the file has changed. */
	private Definition definition() {
		File file = new File(fileName_);
		if (!file.isFile())
			throw new ConfigurationFileException("Cannot read the property file \"" + fileName_ + "\"");
		if (definition_ == null || stamp_ != file.lastModified()) {
			try {
				definition_ = read(file);
			} catch (IOException e) {
				throw new ConfigurationFileException(e);
			} catch (IllegalArgumentException e) {
				throw new ConfigurationFileException(fileName_ + ": " + e.getMessage());
			}
			stamp_ = file.lastModified();
		}
		return definition_;
	}

	/** Reads the file; IllegalArgumentException for text that does not follow the format. */
	protected abstract Definition read(File file) throws IOException;

	/**
	 * Builds a definition: body turns an alphabet into the automaton of the allowed sequences. With
	 * no declared alphabet, the events the body mentions form it. The mentioned events are primary.
	 */
	static Definition define(List<String> declared, Function<EventNames, PropertyAutomaton> body) {
		if (declared == null) {
			EventNames probe = new EventNames(null);
			body.apply(probe);
			declared = new ArrayList<String>(probe.getMentioned());
		}
		EventNames names = new EventNames(declared);
		PropertyAutomaton feasible = body.apply(names);
		List<IPropertyEvent> events = new ArrayList<IPropertyEvent>();
		for (String e : names.getEvents())
			events.add(new PropertyEvent(e, names.getMentioned().contains(e)));
		return new Definition(events, feasible);
	}

	private static final Pattern DIRECTIVE = Pattern.compile("\\s*(\\w+)\\s*:(.*)");

	/**
	 * Reads a file of directives "key: value"; a value goes on over the following lines up to the
	 * next directive; '#' starts a comment. Returns the values by key.
	 */
	static Map<String, String> readDirectives(File file, String... keys) throws IOException {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		String key = null;
		for (String line : Files.readAllLines(file.toPath())) {
			line = line.replaceAll("#.*", "");
			Matcher m = DIRECTIVE.matcher(line);
			if (m.matches()) {
				key = m.group(1);
				if (!Arrays.asList(keys).contains(key))
					throw new IllegalArgumentException("unknown item \"" + key + ":\", expected one of " + Arrays.toString(keys));
				if (ret.containsKey(key))
					throw new IllegalArgumentException("\"" + key + ":\" is given twice");
				ret.put(key, m.group(2));
			} else if (!line.trim().isEmpty()) {
				if (key == null)
					throw new IllegalArgumentException("text before the first item: \"" + line.trim() + "\"");
				ret.put(key, ret.get(key) + "\n" + line);
			}
		}
		return ret;
	}

	/** The names of an "events:" value (separated by commas), or null when there is none. */
	static List<String> eventList(String text) {
		if (text == null)
			return null;
		List<String> ret = new ArrayList<String>();
		EventLexer lex = new EventLexer(text);
		if (!lex.atEnd())
			do {
				String name = lex.name();
				if (ret.contains(name))
					throw new IllegalArgumentException("event \"" + name + "\" is listed twice");
				ret.add(name);
			} while (lex.accept(","));
		lex.expectEnd();
		return ret;
	}
}
