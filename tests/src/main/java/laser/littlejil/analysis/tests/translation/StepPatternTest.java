/*
 * Checks that parsing rejects any pattern with an empty or blank step name. It also checks that a
 * parsed pattern matches a step path only when its names are the path's last steps, contiguous and
 * in order.
 */
package laser.littlejil.analysis.tests.translation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import laser.littlejil.analysis.translation.configuration.StepPattern;
import laser.littlejil.analysis.translation.configuration.StepPatternNode;
import laser.littlejil.analysis.translation.configuration.StepPatternSerialization;

import org.junit.Test;

/**
 * The ':'-separated text of step patterns (outermost step first) and what a pattern matches.
 */
public class StepPatternTest {

	@Test
	public void emptyStepNameIsRejected() {
		for (String bad : new String[] { "A::B", ":B", "A:", "A: :B" }) {
			try {
				StepPatternSerialization.parse(bad);
				fail("parsed \"" + bad + "\"");
			} catch (IllegalArgumentException e) {
			}
		}
	}

	@Test
	public void patternMatchesTheEndOfAStepPath() {
		StepPattern p = StepPatternSerialization.parse("A:B");
		// For A:B, the path Root,A,B ends in A,B and matches. A,X,B has a step between them, B
		// alone is too short, and A,B,C ends in C. ANYSTEP in the first place accepts X, and an
		// empty pattern matches nothing.
		assertTrue(p.matches(Arrays.asList("Root", "A", "B")));
		assertFalse(p.matches(Arrays.asList("A", "X", "B")));
		assertFalse(p.matches(Arrays.asList("B")));
		assertFalse(p.matches(Arrays.asList("A", "B", "C")));
		assertTrue(StepPatternSerialization.parse(StepPatternNode.ANYSTEP + ":B").matches(Arrays.asList("X", "B")));
		assertFalse(new StepPattern().matches(Arrays.asList("B")));
	}
}
