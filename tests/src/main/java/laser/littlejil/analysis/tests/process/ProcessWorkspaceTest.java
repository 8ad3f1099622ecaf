/*
 * Builds a workspace project from the example modules once for the class, then checks it through
 * ModelManager, ModelValidator and ProcessContentProvider. createProject deletes any leftover
 * project of the same name, recreates it and copies each module in. deleteProject removes it after
 * all tests. The validation test closes the project and reopens it in a finally block, so the
 * other tests still see an open project whatever order they run in.
 */
package laser.littlejil.analysis.tests.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.ui.model.LJProcessProjectInfoUnresolved;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ProcessContentProvider;
import laser.littlejil.eclipse.project.LittleJilProject;
import laser.littlejil.eclipse.project.ModelManager;
import laser.lj.ast.structure.Module;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example's modules as workspace project "ljfixture": what the Browse buttons of the Process
 * Information editor list, the validation of the chosen project, module and root step, and the
 * names ProcessContentProvider derives.
 */
public class ProcessWorkspaceTest {
	/**
	 * Shared by all tests of the class; set in createProject before any test runs and deleted in
	 * deleteProject.
	 */
	private static IProject project_;

	@BeforeClass
	public static void createProject() throws Exception {
		project_ = ResourcesPlugin.getWorkspace().getRoot().getProject("ljfixture");
		// A project left over from an aborted run would make create throw, so it is removed first,
		// together with its contents.
		if (project_.exists())
			project_.delete(true, true, null);
		project_.create(null);
		project_.open(null);
		for (String m : ProcessFixtures.MODULES) {
			try (InputStream in = new FileInputStream(ProcessFixtures.example("OrderHandling/" + m))) {
				project_.getFile(m).create(in, true, null);
			}
		}
	}

	@AfterClass
	public static void deleteProject() throws Exception {
		project_.delete(true, true, null);
	}

	/**
	 * Builds the project-based process info that ModelValidator and ProcessContentProvider take,
	 * from a project name, a module file name and a root step name.
	 */
	private static LJProcessProjectInfoUnresolved info(String project, String module, String root) {
		LJProcessProjectInfoUnresolved info = new LJProcessProjectInfoUnresolved();
		info.setLJProjectName(project);
		info.setModuleName(module);
		info.setRootStepName(root);
		return info;
	}

	@Test
	public void browseListsProjectModulesAndExportedSteps() {
		LittleJilProject found = null;
		// Picks ljfixture out of all workspace Little-JIL projects; the module order asserted
		// below is the order getModules returns.
		for (LittleJilProject p : ModelManager.getManager().getWorkspaceLJProjects()) {
			if (p.getName().equals("ljfixture"))
				found = p;
		}
		List<String> files = new ArrayList<String>();
		Module main = null;
		for (Module m : found.getModules()) {
			files.add(ModelManager.getModuleFileForModule(m).getName());
			if (m.getName().equals("OrderHandling"))
				main = m;
		}
		assertEquals(Arrays.asList("OrderHandling.ljx", "Shipping.ljx"), files);
		assertEquals("[HandleOrder]", main.getExportedProcessFragments().toString());
	}

	@Test
	public void validatesProjectModuleAndRootStep() throws Exception {
		// A null message means the triple is accepted. Each later call changes one field: the
		// project name, the module given without its .ljx extension, and a step that exists but is
		// not exported.
		assertNull(ModelValidator.validate(info("ljfixture", "OrderHandling.ljx", "HandleOrder")).getMessage());
		assertEquals("Little-JIL Project does not exist or it is closed",
				ModelValidator.validate(info("nosuchproject", "OrderHandling.ljx", "HandleOrder")).getMessage());
		assertEquals("Module does not exist",
				ModelValidator.validate(info("ljfixture", "OrderHandling", "HandleOrder")).getMessage());
		assertEquals("Root step does not exist or it is not exported",
				ModelValidator.validate(info("ljfixture", "OrderHandling.ljx", "CheckOrder")).getMessage());
		// A closed project must give the same message as a missing one; reopening it in finally
		// keeps the shared project usable for the other tests.
		project_.close(null);
		try {
			assertEquals("Little-JIL Project does not exist or it is closed",
					ModelValidator.validate(info("ljfixture", "OrderHandling.ljx", "HandleOrder")).getMessage());
		} finally {
			project_.open(null);
		}
	}

	@Test
	public void contentProviderNamesAndChildren() throws Exception {
		// The same process is derived two ways, from the workspace project and from the example's
		// .jul file, and both providers must give identical answers.
		ProcessContentProvider fromProject = new ProcessContentProvider();
		fromProject.deriveFrom(info("ljfixture", "OrderHandling.ljx", "HandleOrder"));
		LJProcessFileInfo julInfo = new LJProcessFileInfo();
		julInfo.setProcessFileName(ProcessFixtures.example("OrderHandling.jul").getPath());
		ProcessContentProvider fromJul = new ProcessContentProvider();
		fromJul.deriveFrom(julInfo);
		for (ProcessContentProvider p : new ProcessContentProvider[] { fromProject, fromJul }) {
			assertTrue(p.isValid());
			assertEquals(17, p.getStepNames().size());
			assertEquals(Arrays.asList("CheckOrder", "CheckReceipt", "ReserveItems", "ChargeCustomer", "ShipAndConfirm",
					"RejectOrder", "NotifyBackorder"), p.getChildrenNames("HandleOrder"));
			// the referenced step ShipOrder of module Shipping is a child, found by name
			assertEquals(Arrays.asList("ShipOrder", "SendConfirmation"), p.getChildrenNames("ShipAndConfirm"));
			assertTrue(p.isLeaf("HandOverToCarrier"));
			assertFalse(p.isLeaf("ShipOrder"));
			assertEquals(Arrays.asList("order", "parcel"), p.getInParameterNames("HandOverToCarrier"));
			assertEquals(Arrays.asList("orders.CarrierUnavailableException"), p.getExceptionNames("HandOverToCarrier"));
			assertEquals(Arrays.asList("tracking"), p.getChannelNames("HandOverToCarrier"));
			// An unknown step name yields an empty list rather than an exception.
			assertTrue(p.getChildrenNames("Nowhere").isEmpty());
		}
		// No new deriveFrom call is made: fromJul's validity follows the current file name of the
		// info it was given, here a file that does not exist.
		julInfo.setProcessFileName(julInfo.getProcessFileName() + ".missing");
		assertFalse(fromJul.isValid());
	}
}
