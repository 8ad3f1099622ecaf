/*
 * Feeds broken input to the persistent store, JarJulFile and ProgramAdapter.loadLjx, and expects
 * each to be rejected with the exception type asserted. assertRejected parses an in-memory string
 * under the file name t.ljx and fails when no IOException is thrown.
 */
package laser.littlejil.analysis.tests.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import laser.juliette.jul.JarJulFile;
import laser.littlejil.analysis.translation.adapter.lj1_4.ProgramAdapter;
import laser.lj.ast.FactoryFactory;
import laser.lj.ast.PersistentStoreInterface;

import org.junit.Test;

public class ProcessModelTest {
	private final PersistentStoreInterface store_ = FactoryFactory.createPersistentStoreInterface();

	private void assertRejected(String xml) {
		try {
			store_.retrieve(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "t.ljx");
			fail("accepted: " + xml);
		} catch (IOException e) {
			// expected
		}
	}

	@Test
	public void rejectsMalformedModules() throws Exception {
		// Each string breaks the format in one way: an unclosed element, a loop step without
		// substeps, a leaf with a substep, a sequential step without substeps, a child named like
		// its parent, a binding to a parent parameter q that A never declares, and a cardinality
		// whose lower bound exceeds its upper.
		assertRejected("<module name='M'><step name='A' kind='leaf'>");
		assertRejected("<module name='M'><step name='A' kind='loop'/></module>");
		assertRejected("<module name='M'><step name='A' kind='leaf'><substep><step name='B' kind='leaf'/></substep></step></module>");
		assertRejected("<module name='M'><step name='A' kind='sequential'/></module>");
		assertRejected("<module name='M'><step name='A' kind='sequential'><substep><step name='A' kind='leaf'/></substep></step></module>");
		assertRejected("<module name='M'><step name='A' kind='sequential'><substep><step name='B' kind='leaf'><param name='p' kind='in' type='T'/></step>"
				+ "<bind child='p' parent='q' dir='in'/></substep></step></module>");
		assertRejected("<module name='M'><step name='A' kind='sequential'><substep cardinality='3..1'><step name='B' kind='leaf'/></substep></step></module>");
		try {
			store_.retrieve(ProcessFixtures.example("OrderHandling/Missing.ljx").toURI());
			fail();
		} catch (IOException e) {
			// expected
		}
		try {
			new JarJulFile(ProcessFixtures.example("OrderHandling/Shipping.ljx"));
			fail("a module file is not an archive");
		} catch (IOException e) {
			// expected
		}
	}

	@Test
	public void rejectsUnknownModuleRootOrReference() throws Exception {
		String dir = ProcessFixtures.example("OrderHandling").getPath();
		// Each pair is a module file and a root step. Other.ljx is not in the folder, and
		// CheckOrder is not exported by OrderHandling. Both are argument errors, not I/O errors.
		for (String[] bad : new String[][] { { "Other.ljx", "HandleOrder" }, { "OrderHandling.ljx", "CheckOrder" } }) {
			try {
				ProgramAdapter.loadLjx(dir, bad[0], bad[1]);
				fail(bad[0] + " " + bad[1]);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
		try {
			// A folder holding only OrderHandling.ljx leaves its by-reference use of Shipping
			// unresolved, which surfaces as an IOException naming the step and the module.
			ProgramAdapter.loadLjx(ProcessFixtures.projectDir("OrderHandling.ljx").getPath(), "OrderHandling.ljx", "HandleOrder");
			fail("reference to the missing module Shipping");
		} catch (IOException e) {
			assertEquals("Reference to step ShipOrder of missing module Shipping", e.getMessage());
		}
	}
}
