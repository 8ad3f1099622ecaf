/*
 * Packs the test bundle's Bounds.ljx into a temporary .jul archive as its only entry, derives a
 * ProcessContentProvider from it and validates StepBoundInfo against that provider. A bound on an
 * existing step gives the shared OK result, and one on an unknown step gives a message naming that
 * step. Once the provider's file is unreadable, the same bounds give OK.
 */
package laser.littlejil.analysis.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import laser.littlejil.analysis.translation.configuration.LJProcessFileInfo;
import laser.littlejil.analysis.translation.configuration.StepBoundInfo;
import laser.littlejil.analysis.ui.model.ModelValidator;
import laser.littlejil.analysis.ui.model.ProcessContentProvider;
import laser.littlejil.analysis.ui.model.ValidationResult;

import org.eclipse.core.runtime.Platform;
import org.junit.Test;

/**
 * Step-specific bounds are checked against the steps of a readable process only.
 */
public class BoundValidationTest {

	@Test
	public void specificBoundsNeedExistingStepsOfAReadableProcess() throws Exception {
		File jul = File.createTempFile("process", ".jul");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jul))) {
			out.putNextEntry(new ZipEntry("Bounds.ljx"));
			try (InputStream in = Platform.getBundle("laser.littlejil.analysis.ui.tests")
					.getEntry("data/ui/Bounds.ljx").openStream()) {
				// The module is copied unchanged into the zip entry; closing the outer stream
				// completes the archive before it is read.
				in.transferTo(out);
			}
		}
		LJProcessFileInfo info = new LJProcessFileInfo();
		info.setProcessFileName(jul.getPath());
		ProcessContentProvider process = new ProcessContentProvider();
		process.deriveFrom(info);
		assertTrue(process.isValid());

		StepBoundInfo bounds = new StepBoundInfo();
		bounds.setBound("Make", 2);
		assertSame(ValidationResult.OK, ModelValidator.validate(bounds, process));
		// Bounds accumulate: Make keeps its bound and Nowhere is added, so the message comes from
		// the unknown step.
		bounds.setBound("Nowhere", 2);
		assertEquals("Step \"Nowhere\" does not exist", ModelValidator.validate(bounds, process).getMessage());

		// An unreadable process: the bound is not checked.
		info.setProcessFileName(jul.getPath() + ".missing");
		process.deriveFrom(info);
		assertFalse(process.isValid());
		assertSame(ValidationResult.OK, ModelValidator.validate(bounds, process));
	}
}
