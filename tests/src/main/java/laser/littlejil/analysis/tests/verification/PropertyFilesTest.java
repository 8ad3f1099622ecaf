/*
 * Checks the example property files, which are copied from the properties folder under the
 * directory named by the lja.examples system property, along with small files written on the fly.
 * Each test sets a file name on a Propel, QRE or PER property info, then reads back its event
 * list, steps its automaton over space-separated runs, or catches the ConfigurationFileException a
 * bad file raises. The data, info and propel helpers are package-visible because
 * VerificationSettingTest builds its settings from the same example files.
 */
package laser.littlejil.analysis.tests.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import laser.littlejil.analysis.translation.configuration.ConfigurationFileException;
import laser.littlejil.analysis.verification.configuration.IPropertyEvent;
import laser.littlejil.analysis.verification.configuration.IPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PerPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropelProject;
import laser.littlejil.analysis.verification.configuration.PropelPropertyInfo;
import laser.littlejil.analysis.verification.configuration.PropertyAutomaton;
import laser.littlejil.analysis.verification.configuration.QrePropertyInfo;

import org.junit.Test;

/**
 * The example property files of examples/properties (the lja.examples folder): their events,
 * primary flags and automata, the pattern and expression languages, and the errors of bad files.
 */
public class PropertyFilesTest {
	/** A copy of examples/properties/name in a new temporary folder. */
	static String data(String name) throws IOException {
		// A fresh temporary directory per call gives every copy its own path, so Files.copy never
		// meets an existing target and no test sees another test's file.
		File f = new File(Files.createTempDirectory("props").toFile(), name);
		Files.copy(new File(System.getProperty("lja.examples"), "properties/" + name).toPath(), f.toPath());
		return f.getPath();
	}

	/**
	 * Returns the argument with its own static type, so a call can be chained on the result
	 * without a cast.
	 */
	static <T extends IPropertyInfo> T info(T info, String fileName) {
		info.setFileName(fileName);
		return info;
	}

	/**
	 * Every Propel property comes from OrderHandling.prop. Setting a name that the file lacks is
	 * accepted here, and the failure only shows later, as propelProjectFindsPropertiesByName
	 * checks.
	 */
	static PropelPropertyInfo propel(String property) throws IOException {
		PropelPropertyInfo p = info(new PropelPropertyInfo(), data("OrderHandling.prop"));
		p.setPropertyName(property);
		return p;
	}

	/** The events in file order, primary ones marked with '*'. */
	private static String events(IPropertyInfo info) {
		// List.toString gives the "[check, reserve, ship*]" form the assertions compare against.
		List<String> ret = new ArrayList<String>();
		for (IPropertyEvent e : info.getAllEvents())
			ret.add(e.getName() + (e.isPrimary() ? "*" : ""));
		return ret.toString();
	}

	/** Whether the automaton accepts the space-separated events, stepping as the verifier does. */
	static boolean accepts(PropertyAutomaton a, String events) {
		// An empty string takes zero steps, so the result is whether the initial state itself
		// accepts. Splitting "" would instead yield one empty event name.
		int s = a.getInitialState();
		for (String e : events.isEmpty() ? new String[0] : events.split(" "))
			s = a.step(s, e);
		return a.isAccepting(s);
	}

	/** A temporary file with the given name and text. */
	private static String file(String name, String text) throws IOException {
		// The text is encoded with the platform default charset, which is enough for the ASCII
		// test files.
		File f = new File(Files.createTempDirectory("props").toFile(), name);
		Files.write(f.toPath(), text.getBytes());
		return f.getPath();
	}

	@Test
	public void exampleFilesGiveEventsAndPrimaryFlags() throws IOException {
		PropelPropertyInfo p = propel("EveryOrderShips");
		// In EveryOrderShips only ship is primary.
		assertEquals("[check, reserve, charge, ship*, reject, backorder]", events(p));
		// Renaming the same info object switches it to the other property of the file and its own
		// events.
		p.setPropertyName("ConfirmationFollowsCharge");
		assertEquals("[charge*, pack, ship, confirm*, declined]", events(p));
		// The .qre and .per files are read through their own info classes and keep their file's
		// event order.
		assertEquals("[check, reserve, charge*, ship, reject*]", events(info(new QrePropertyInfo(), data("SingleCharge.qre"))));
		assertEquals("[reject*, backorder*, declined*, charge]", events(info(new PerPropertyInfo(), data("ValidOrder.per"))));
	}

	@Test
	public void propelProjectFindsPropertiesByName() throws IOException {
		PropelProject project = new PropelProject(data("OrderHandling.prop"));
		assertEquals(2, project.getProject().getChildren().size());
		assertEquals("Delivery", project.getPropertyByName("ConfirmationFollowsCharge").getAlphabet().getText());
		assertNull(project.getPropertyByName("NoSuchProperty"));
		// For an unknown name, getAllEvents gives an empty list rather than failing. Only asking
		// for the automaton throws, with a message naming the property.
		PropelPropertyInfo unknown = propel("NoSuchProperty");
		assertTrue(unknown.getAllEvents().isEmpty());
		try {
			unknown.getAutomaton();
			fail();
		} catch (ConfigurationFileException e) {
			assertTrue(e.getMessage().startsWith("No property \"NoSuchProperty\""));
		}
	}

	@Test
	public void automataTellViolatingAndFeasibleRuns() throws IOException {
		// Acceptance marks a violating run: an order that is backordered without a ship is
		// accepted, and one that reaches ship is not.
		PropertyAutomaton ships = propel("EveryOrderShips").getAutomaton();
		assertTrue(accepts(ships, "check reserve backorder"));
		assertFalse(accepts(ships, "check reserve charge ship"));
		PropertyAutomaton confirm = propel("ConfirmationFollowsCharge").getAutomaton();
		// A single charge already reaches an accepting state. From there, check, which is outside
		// this property's alphabet, leaves the state unchanged, and confirm leads to a
		// non-accepting state.
		int s = confirm.step(confirm.getInitialState(), "charge");
		assertTrue(confirm.isAccepting(s));
		assertEquals(s, confirm.step(s, "check")); // not in the alphabet
		assertFalse(confirm.isAccepting(confirm.step(s, "confirm")));
		PropertyAutomaton single = info(new QrePropertyInfo(), data("SingleCharge.qre")).getAutomaton();
		assertTrue(accepts(single, "charge ship charge"));
		assertFalse(accepts(single, "check reserve charge ship"));
		// ValidOrder.per is used through its constraint automaton. After declined, canAccept is
		// false.
		PropertyAutomaton valid = info(new PerPropertyInfo(), data("ValidOrder.per")).getConstraintAutomaton();
		assertTrue(accepts(valid, "check reserve charge ship"));
		assertFalse(valid.canAccept(valid.step(valid.getInitialState(), "declined")));
	}

	@Test
	public void patternsAndExpressionsHoldOnTheirScopes() throws IOException {
		// file text, runs that violate it ('|'-separated), runs that do not
		String[][] cases = {
				{ "pattern: absence p between q and r", "q p r|q x r q p r", "q p|r p q|p" },
				{ "pattern: response p, s after q until r", "q p|q p r s", "p|q p s r|q r p" },
				{ "pattern: existence p before r", "r|r p", "|p r" },
				{ "pattern: precedence s, {p, x} after q", "q p s|q x", "p|q s p x" },
				{ "events: p, x\npattern: universality p", "p x", "|p p" },
				{ "events: a, b, c\nproperty: (a ; b)* c?", "a|a c b", "|a b|a b c" },
				{ "events: a, b, c\nviolation: .* a\n   [-b]* a .*", "a a|a c a b", "a b a|c" }, };
		for (String[] c : cases) {
			// A file with a pattern: line is parsed as PER, and every other file as QRE, each
			// under the matching extension.
			boolean per = c[0].contains("pattern:");
			PropertyAutomaton a = info(per ? new PerPropertyInfo() : new QrePropertyInfo(), file(per ? "p.per" : "p.qre", c[0])).getAutomaton();
			// Limit -1 keeps empty pieces, trailing ones included. For example, "|p r" yields ""
			// and "p r", so the empty run is checked against the initial state.
			for (String r : c[1].split("\\|", -1))
				assertTrue(c[0] + " / " + r, accepts(a, r));
			for (String r : c[2].split("\\|", -1))
				assertFalse(c[0] + " / " + r, accepts(a, r));
		}
	}

	@Test
	public void unreadableOrMalformedFilesThrow() throws IOException {
		// Each row gives a file name, its text (null means the file is never written), and a
		// fragment the error message must contain.
		String[][] cases = { { "none.qre", null, "Cannot read the property file" },
				{ "a.qre", "events: a\nproperty: a b", "event \"b\" is not in the alphabet [a]" },
				{ "a.qre", "property: a\nviolation: a", "give either" },
				{ "a.per", "pattern: sometimes p", "unknown pattern \"sometimes\"" },
				{ "a.per", "pattern: absence p during q", "expected a scope at \"during\"" },
				{ "a.prop", "<project name='x'><alphabet name='A'><event name='a'/><property name='P'>"
						+ "<automaton>initial: s\ns a -> t\ns a -> s</automaton></property></alphabet></project>",
						"two transitions on \"a\"" }, };
		for (String[] c : cases) {
			// The info class follows the extension, and anything that is neither .qre nor .per is
			// treated as Propel.
			IPropertyInfo info = c[0].endsWith(".qre") ? new QrePropertyInfo() : c[0].endsWith(".per") ? new PerPropertyInfo() : new PropelPropertyInfo();
			// With no text, the absolute path of the bare name in the working directory is used, a
			// file this test does not create.
			info.setFileName(c[1] == null ? new File(c[0]).getAbsolutePath() : file(c[0], c[1]));
			// A Propel info needs a property name, and P matches the property in the inline
			// project text.
			if (info instanceof PropelPropertyInfo)
				((PropelPropertyInfo) info).setPropertyName("P");
			try {
				// Reading the events alone triggers loading and parsing, so every case must throw
				// here.
				info.getAllEvents();
				fail(c[0]);
			} catch (ConfigurationFileException e) {
				// The actual message doubles as the assertion text, so a mismatch shows what was
				// thrown.
				assertTrue(e.getMessage(), e.getMessage().contains(c[2]));
			}
		}
	}
}
