package laser.littlejil.analysis.tests.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laser.juliette.jul.JarJulFile;
import laser.littlejil.analysis.translation.adapter.ILJProgram;
import laser.littlejil.analysis.translation.adapter.lj1_4.ProgramAdapter;
import laser.lj.ast.FactoryFactory;
import laser.lj.ast.PersistentStoreInterface;
import laser.lj.ast.structure.Connector;
import laser.lj.ast.structure.Module;
import laser.lj.ast.structure.ParameterBinding;
import laser.lj.ast.structure.StepDeclaration;

import org.junit.Test;

public class ProcessModelTest {
	private final PersistentStoreInterface store_ = FactoryFactory.createPersistentStoreInterface();

	private static List<String> names(List<?> items) {
		List<String> l = new ArrayList<String>();
		for (Object o : items)
			l.add(o.toString());
		return l;
	}

	@Test
	public void loadsExampleProjectAndArchiveWithReferencesResolved() throws Exception {
		Module main = store_.retrieve(ProcessFixtures.example("OrderHandling/OrderHandling.ljx").toURI());
		assertEquals(Arrays.asList("HandleOrder"), names(main.getProcessFragments()));
		assertEquals("[HandleOrder]", main.getExportedProcessFragments().toString());

		ILJProgram p = ProgramAdapter.loadLjx(ProcessFixtures.example("OrderHandling").getPath(),
				"OrderHandling.ljx", "HandleOrder");
		assertEquals(17, p.getSteps().size());
		StepDeclaration ship = p.getStep("ShipOrder");
		assertEquals("Shipping", p.getModuleOf(ship).getName());
		Connector in = p.getIncomingConnectors(ship).get(0);
		assertSame(p.getStep("ShipAndConfirm"), p.getSource(in));
		ParameterBinding b = in.getBindings().get(1);
		assertEquals(-1, ship.getSubsteps().get(0).getMaxCardinality());

		File jul = ProcessFixtures.example("OrderHandling.jul");
		assertEquals(Arrays.asList("OrderHandling", "Shipping"), names(new JarJulFile(jul).getPath()));
		ILJProgram q = ProgramAdapter.loadJul(jul.getPath());
		assertEquals("HandleOrder", q.getRootStep().getStepName());
		assertSame(q.getStep("ShipOrder"), q.getTargetStep(q.getStep("ShipAndConfirm").getSubsteps().get(0)));
	}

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
		for (String[] bad : new String[][] { { "Other.ljx", "HandleOrder" }, { "OrderHandling.ljx", "CheckOrder" } }) {
			try {
				ProgramAdapter.loadLjx(dir, bad[0], bad[1]);
				fail(bad[0] + " " + bad[1]);
			} catch (IllegalArgumentException e) {
				// expected
			}
		}
		try {
			ProgramAdapter.loadLjx(ProcessFixtures.projectDir("OrderHandling.ljx").getPath(), "OrderHandling.ljx", "HandleOrder");
			fail("reference to the missing module Shipping");
		} catch (IOException e) {
			assertEquals("Reference to step ShipOrder of missing module Shipping", e.getMessage());
		}
	}
}
