/*
 * Checks that an FTA setting holder writes every part of its setting to a .fta file and reads all
 * of it back. The test starts from a fresh project named FtaSetting, fills in the top event, a
 * template, both step bounds and the derivation memory, saves, and then loads a second holder from
 * the same file. Everything read back is joined into one string, so a single assertion shows every
 * part that differs. The project is deleted in finally even when the test fails.
 */
package laser.littlejil.analysis.tests.fta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import laser.littlejil.analysis.fta.derivation.configuration.TopEventType;
import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;
import laser.littlejil.analysis.ui.model.LJAnalysisProject;
import laser.littlejil.analysis.ui.model.LJFTASettingHolder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.Test;

/**
 * An FTA setting survives the .fta file of its holder.
 */
public class FTASettingTest {

	@Test
	public void holderSavesAndLoadsEveryPart() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("FtaSetting");
		// An existing project of this name is removed first, because IProject.create fails when
		// the project already exists.
		if (project.exists())
			project.delete(true, true, null);
		project.create(null);
		project.open(null);
		try {
			LJFTASettingHolder h = new LJFTASettingHolder();
			LJAnalysisProject.getAnalysisProject(project).getSettings().add(h);
			h.setName("run1");
			h.getTopEventDefinition().setType(TopEventType.WRONG_INPUT);
			h.getTopEventDefinition().setStepPattern(StepPatternSerialization.parse("ShipOrder:HandOverToCarrier"));
			h.getTopEventDefinition().setArtifactName("parcel");
			h.getEventDescTemplates().setTemplate("STEP_ERROR", "<step> botches <artifact>");
			h.getCardinalityBoundInfo().setDefaultBound(3);
			h.getCardinalityBoundInfo().setBound("PackItems", 2);
			h.getRecursionBoundInfo().setDefaultBound(4);
			h.getDerivationMemSetting().setXms(200);
			h.getDerivationMemSetting().setXmx(700);
			h.save();
			// The file name comes from setName: the name "run1" is saved as run1.fta in the
			// project.
			assertTrue(project.getFile("run1.fta").exists());
			LJFTASettingHolder back = new LJFTASettingHolder();
			LJAnalysisProject.getAnalysisProject(project).getSettings().add(back);
			back.setSourceFileName("run1.fta");
			back.load();
			// Expected parts: type, pattern and artifact; the template "<step> botches <artifact>"
			// applied to a STEP_ERROR at PackItems on parcel, giving "PackItems botches parcel";
			// default cardinality 3, the specific steps "[PackItems]" followed directly by that
			// step's bound 2, and recursion default 4; then Xms-Xmx as 200-700.
			assertEquals("WRONG_INPUT ShipOrder:HandOverToCarrier parcel / PackItems botches parcel / 3 [PackItems]2 4 / 200-700",
					back.getTopEventDefinition().getType() + " " + back.getTopEventDefinition().getStepPattern() + " "
					+ back.getTopEventDefinition().getArtifactName() + " / "
					+ back.getEventDescTemplates().describe(new FaultTreeEvent(EventKind.STEP_ERROR, "PackItems", "parcel")) + " / "
					+ back.getCardinalityBoundInfo().getDefaultBound() + " " + back.getCardinalityBoundInfo().getAllSpecificSteps()
					+ back.getCardinalityBoundInfo().getBound("PackItems") + " " + back.getRecursionBoundInfo().getDefaultBound() + " / "
					+ back.getDerivationMemSetting().getXms() + "-" + back.getDerivationMemSetting().getXmx());
		} finally {
			project.delete(true, true, null);
		}
	}
}
