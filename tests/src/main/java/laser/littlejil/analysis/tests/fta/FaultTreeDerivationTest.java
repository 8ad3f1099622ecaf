/*
 * Derives fault trees and compares chosen events with expected one-level shapes and basic-event
 * keys. FtaFixtures.derive builds trees from the example settings; the other tests call
 * FaultTreeDerivation directly with a hand-built top event and default step bounds. shape turns an
 * event into "kind gate step [cause kind and step, ...]", and find picks the event to check.
 * Derivation errors are expected to arrive as DerivationException with a readable message.
 */
package laser.littlejil.analysis.tests.fta;

import static laser.littlejil.analysis.tests.fta.FtaFixtures.basicEvents;
import static laser.littlejil.analysis.tests.fta.FtaFixtures.key;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import laser.littlejil.analysis.fta.derivation.DerivationException;
import laser.littlejil.analysis.fta.derivation.FaultTreeDerivation;
import laser.littlejil.analysis.fta.derivation.configuration.TopEventDefinition;
import laser.littlejil.analysis.fta.faulttree.EventKind;
import laser.littlejil.analysis.fta.faulttree.FaultTree;
import laser.littlejil.analysis.fta.faulttree.FaultTreeEvent;
import laser.littlejil.analysis.fta.faulttree.GateType;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;

import org.junit.Test;

/**
 * Fault trees derived from the example process (the settings of examples/fta) and from the
 * fixture Drafts.ljx.
 */
public class FaultTreeDerivationTest {

	/** "kind gate step" of an event and of its causes, in order. */
	private static String shape(FaultTreeEvent e) {
		// Only one level is shown: causes give their kind and step but not their own gate or
		// causes.
		List<String> causes = new ArrayList<String>();
		for (FaultTreeEvent c : e.getChildren())
			causes.add(c.getKind() + " " + c.getParameter(EventKind.STEP));
		// For example "WRONG_OUTPUT OR ChargeCustomer [WRONG_OUTPUT PayByCard, WRONG_OUTPUT
		// PayOnInvoice]", causes in child order.
		return e.getKind() + " " + e.getGate() + " " + e.getParameter(EventKind.STEP) + " " + causes;
	}

	/**
	 * Returns the first event, in getEvents order, with that kind and step; throwing
	 * AssertionError makes the test fail with the missing pair named.
	 */
	private static FaultTreeEvent find(FaultTree tree, EventKind kind, String step) {
		for (FaultTreeEvent e : tree.getEvents()) {
			if (e.getKind() == kind && step.equals(e.getParameter(EventKind.STEP)))
				return e;
		}
		throw new AssertionError("no " + kind + " at " + step);
	}

	@Test
	public void receiptIsCheckedByThePostrequisite() throws Exception {
		FaultTree tree = FtaFixtures.derive("ReceiptWrong.fta");
		assertEquals("WRONG_OUTPUT AND HandleOrder [WRONG_RESULT HandleOrder, CHECK_FAILS CheckReceipt]", shape(tree.getTopEvent()));
		assertEquals("UNDETECTED_INPUT AND HandleOrder [WRONG_INPUT HandleOrder, CHECK_FAILS CheckOrder]",
				shape(find(tree, EventKind.UNDETECTED_INPUT, "HandleOrder")));
		assertEquals("WRONG_OUTPUT OR ChargeCustomer [WRONG_OUTPUT PayByCard, WRONG_OUTPUT PayOnInvoice]",
				shape(find(tree, EventKind.WRONG_OUTPUT, "ChargeCustomer")));
		// Set equality ignores order, so this checks that the basic events are exactly these six
		// keys.
		assertEquals(new LinkedHashSet<String>(Arrays.asList(
				key("CHECK_FAILS", "CheckReceipt", "receipt"), key("STEP_ERROR", "SendConfirmation", "receipt"),
				key("WRONG_PROCESS_INPUT", "HandleOrder", "order"), key("CHECK_FAILS", "CheckOrder", "order"),
				key("STEP_ERROR", "PayByCard", "invoice"), key("STEP_ERROR", "PayOnInvoice", "invoice"))),
				basicEvents(tree));
	}

	@Test
	public void laterAlternativeNeedsTheEarlierOnesToFail() throws Exception {
		FaultTree tree = FtaFixtures.derive("ReservationWrong.fta");
		assertEquals("WRONG_OUTPUT OR ReserveItems [WRONG_OUTPUT ReserveFromWarehouse, ALTERNATIVE_OUTPUT ReserveFromPartner]",
				shape(tree.getTopEvent()));
		assertEquals("ALTERNATIVE_OUTPUT AND ReserveFromPartner [ALTERNATIVE_FAILS ReserveFromWarehouse, WRONG_OUTPUT ReserveFromPartner]",
				shape(find(tree, EventKind.ALTERNATIVE_OUTPUT, "ReserveFromPartner")));
	}

	@Test
	public void repetitionIsUnrolledToTheCardinalityBound() throws Exception {
		// PackItems runs 1..* times, bound 2: the second run may not happen, so the parcel comes
		// from either run
		FaultTree tree = FtaFixtures.derive("ParcelWrongAtCarrier.fta");
		// The first child of the top event is iteration 2, then iteration 1; shape keeps that
		// child order.
		assertEquals("WRONG_INPUT OR HandOverToCarrier [WRONG_OUTPUT PackItems (iteration 2), WRONG_OUTPUT PackItems (iteration 1)]",
				shape(tree.getTopEvent()));
		assertEquals("WRONG_OUTPUT OR PackItems (iteration 2) [STEP_ERROR PackItems, WRONG_INPUT PackItems (iteration 2)]",
				shape(tree.getTopEvent().getChildren().get(0)));
	}

	@Test
	public void recursionIsCutAndHandlerOutputNeedsItsException() throws Exception {
		TopEventDefinition top = new TopEventDefinition();
		top.setStepPattern(StepPatternSerialization.parse("Write"));
		top.setArtifactName("draft");
		// Both StepBoundInfo objects are fresh, so the cardinality and recursion bounds are their
		// defaults.
		FaultTree tree = new FaultTreeDerivation(FtaFixtures.drafts(),
				new StepBoundInfo(), new StepBoundInfo()).derive(top);
		assertEquals("HANDLER_OUTPUT AND Rewrite [EXCEPTION_THROWN Write, WRONG_OUTPUT Rewrite]",
				shape(find(tree, EventKind.HANDLER_OUTPUT, "Rewrite")));
		// recursion bound 1: Refine inside Refine is developed, the next one is not
		assertTrue(basicEvents(tree).contains(key("UNDEVELOPED", "Refine", "draft")));
		// Counts OR-gated WRONG_OUTPUT events at Refine; two of them means two levels of Refine
		// were developed before the cut.
		int refines = 0;
		for (FaultTreeEvent e : tree.getEvents())
			refines += e.getKind() == EventKind.WRONG_OUTPUT && e.getGate() == GateType.OR && "Refine".equals(e.getParameter(EventKind.STEP)) ? 1 : 0;
		assertEquals(2, refines);
	}

	@Test
	public void unknownStepOrArtifactFailsWithReason() throws Exception {
		TopEventDefinition top = new TopEventDefinition();
		// HandleOrder:PackItems matches no step of the example process, so derive must throw
		// before building any tree.
		top.setStepPattern(StepPatternSerialization.parse("HandleOrder:PackItems"));
		top.setArtifactName("parcel");
		try {
			new FaultTreeDerivation(FtaFixtures.orderHandling(), new StepBoundInfo(), new StepBoundInfo()).derive(top);
			fail();
		} catch (DerivationException e) {
			assertEquals("No step of the process matches the step pattern \"HandleOrder:PackItems\"", e.getMessage());
		}
		// This pattern names a step that exists, so the failure comes from the artifact name
		// instead.
		top.setStepPattern(StepPatternSerialization.parse("ShipOrder:PackItems"));
		top.setArtifactName("invoice");
		try {
			new FaultTreeDerivation(FtaFixtures.orderHandling(), new StepBoundInfo(), new StepBoundInfo()).derive(top);
			fail();
		} catch (DerivationException e) {
			// The actual message is passed as the assertion text so that a mismatch shows it.
			assertTrue(e.getMessage(), e.getMessage().contains("has the parameter \"invoice\""));
		}
	}
}
