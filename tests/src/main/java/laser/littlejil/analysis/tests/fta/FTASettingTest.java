package laser.littlejil.analysis.tests.fta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import laser.littlejil.analysis.fta.derivation.configuration.DerivationMemSetting;
import laser.littlejil.analysis.fta.derivation.configuration.EventDescriptionTemplates;
import laser.littlejil.analysis.fta.derivation.configuration.FaultTreeDerivationSetting;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinition;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventType;
import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

/**
 * An FTA setting survives the .fta file of its holder and the file the derivation JVM reads.
 */
public class FTASettingTest {

	private static void fill(TopEventDefinition top, EventDescriptionTemplates templates, StepBoundInfo cardinality,
			StepBoundInfo recursion, DerivationMemSetting mem) {
		top.setType(TopEventType.WRONG_INPUT);
		top.setStepPattern(StepPatternSerialization.parse("ShipOrder:HandOverToCarrier"));
		top.setArtifactName("parcel");
		templates.setTemplate("STEP_ERROR", "<step> botches <artifact>");
		cardinality.setDefaultBound(3);
		cardinality.setBound("PackItems", 2);
		recursion.setDefaultBound(4);
		mem.setXms(200);
		mem.setXmx(700);
	}

	private static String describe(TopEventDefinition top, EventDescriptionTemplates templates, StepBoundInfo cardinality,
			StepBoundInfo recursion, DerivationMemSetting mem) {
		return top.getType() + " " + top.getStepPattern() + " " + top.getArtifactName() + " / "
				+ templates.describe(new FaultTreeEvent(EventKind.STEP_ERROR, "PackItems", "parcel")) + " / "
				+ cardinality.getDefaultBound() + " " + cardinality.getAllSpecificSteps() + cardinality.getBound("PackItems")
				+ " " + recursion.getDefaultBound() + " / " + mem.getXms() + "-" + mem.getXmx();
	}

	private static String describe(LJFTASettingHolder h) {
		return describe(h.getTopEventDefinition(), h.getEventDescTemplates(), h.getCardinalityBoundInfo(),
				h.getRecursionBoundInfo(), h.getDerivationMemSetting());
	}

	@Test
	public void holderSavesAndLoadsEveryPart() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("h4ftaset");
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		try {
			LJFTASettingHolder h = new LJFTASettingHolder();
			LJAnalysisProject.getAnalysisProject(project).getSettings().add(h);
			h.setName("run1");
			fill(h.getTopEventDefinition(), h.getEventDescTemplates(), h.getCardinalityBoundInfo(), h.getRecursionBoundInfo(), h.getDerivationMemSetting());
			h.save();
			assertTrue(project.getFile("run1.fta").exists());
			LJFTASettingHolder back = new LJFTASettingHolder();
			LJAnalysisProject.getAnalysisProject(project).getSettings().add(back);
			back.setSourceFileName("run1.fta");
			back.load();
			assertEquals("WRONG_INPUT ShipOrder:HandOverToCarrier parcel / PackItems botches parcel / 3 [PackItems]2 4 / 200-700", describe(back));
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void derivationJvmReadsWhatTheWorkbenchSaves() throws Exception {
		FaultTreeDerivationSetting s = new FaultTreeDerivationSetting();
		LJProcessFileInfo process = new LJProcessFileInfo();
		process.setProcessFileName("/processes/OrderHandling.jul");
		s.setProcessInfo(process);
		fill(s.getTopEventDefinition(), s.getEventDescTemplates(), s.getCardinalityBoundInfo(), s.getRecursionBoundInfo(), s.getDerivationMemSetting());
		File dir = Files.createTempDirectory("run").toFile();
		s.setOutputDir(dir.getPath());
		s.saveToFile(dir + "/.fta");
		FaultTreeDerivationSetting r = FaultTreeDerivationSetting.load(dir + "/.fta");
		assertEquals("/processes/OrderHandling.jul", ((LJProcessFileInfo) r.getProcessInfo()).getProcessFileName());
		assertEquals(dir.getPath(), r.getOutputDir());
		assertEquals(describe(s.getTopEventDefinition(), s.getEventDescTemplates(), s.getCardinalityBoundInfo(), s.getRecursionBoundInfo(), s.getDerivationMemSetting()),
				describe(r.getTopEventDefinition(), r.getEventDescTemplates(), r.getCardinalityBoundInfo(), r.getRecursionBoundInfo(), r.getDerivationMemSetting()));
	}
}
