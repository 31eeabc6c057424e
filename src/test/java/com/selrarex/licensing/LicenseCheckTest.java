/*
 * Checks that every licence stays a demo when no vendor public key is present. A signed student
 * licence is built in memory and fails verification whether its expiry lies ahead, lies behind or
 * is absent. LicenseVerifier returns null for a missing key file, a non-key file and a bad or null
 * signature. The command-line verifier is run with stdout and stderr captured, and one GUI test
 * starts the program, reads the chart's demo caption and sees the tree refuse a second mode.
 * LicenseManager is reached through static calls, so each test ends by reloading the stored
 * licence.
 */
package com.selrarex.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.answerMessage;
import static com.selrarex.gui.GuiTestSupport.first;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.Frame;
import com.selrarex.gui.tree.FluidModelNode;
import com.selrarex.gui.tree.MaterialRootNode;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.plot.Chart;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.jfree.chart.title.CompositeTitle;
import org.jfree.chart.title.TextTitle;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check: no key is shipped, so every licence stays a demo. No test makes or uses a key.
 */
public class LicenseCheckTest {

	/**
	 * A fresh directory for each test, removed afterwards, so the key and licence files written
	 * here never outlive the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Milliseconds in a day, held as a long: 365 * DAY is about 3.15e10, well beyond the int
	 * range.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Builds a student licence with fixed holder fields and the given expiry, which may be null.
	 * The signature is a fixed base64 string that no key available here can verify, so the licence
	 * can only be judged a demo.
	 */
	private static License studentLicense(Date expires) {
		License license = new License("Ann Smith", "Uni", "ann@example.org", expires, "SelraRex",
				License.LicenseType.STUDENT.name());
		license.setSignature("c2lnbmF0dXJl");
		return license;
	}

	@After
	public void backToStoredLicense() {
		// Puts back the licence stored in the preferences, replacing any in-memory licence a test
		// installed through LicenseManager.initialise.
		LicenseUtil.initialise();
	}

	@Test
	public void signedButUnverifiableOrExpiredLicencesAreDemo() {
		// valid dates, but the signature cannot be verified without the vendor's public key
		LicenseManager.initialise(studentLicense(new Date(System.currentTimeMillis() + 365 * DAY)));
		// A year ahead passes the date check, yet the manager still reports a demo because
		// verification fails.
		assertTrue(LicenseManager.getInstance().isDemoLicense());
		// expired, and with no date at all
		assertFalse(LicenseManager.isValid(studentLicense(new Date(System.currentTimeMillis() - DAY))));
		assertFalse(LicenseManager.isValid(studentLicense(null)));
	}

	@Test
	public void verificationFailsWithoutAKeyOrWithABadSignature() throws Exception {
		License license = studentLicense(new Date(System.currentTimeMillis() + DAY));
		String key = license.getLicenseKey();
		File missing = new File(folder.getRoot(), "public.key");
		// The path points into the empty temporary folder, so the file does not exist;
		// validateLicense answers with null rather than throwing.
		assertNull(LicenseVerifier.validateLicense(key, license.getSignature(), missing.getPath()));

		File notAKey = folder.newFile("garbage.key");
		// This file exists but holds plain text, so reading it as a key fails. The next two calls
		// add an undecodable signature and a null one, and each also gives null.
		Files.write(notAKey.toPath(), "not a public key".getBytes("UTF-8"));
		assertNull(LicenseVerifier.validateLicense(key, license.getSignature(), notAKey.getPath()));
		assertNull(LicenseVerifier.validateLicense(key, "%% not base64 %%", notAKey.getPath()));
		assertNull(LicenseVerifier.validateLicense(key, null, notAKey.getPath()));
	}

	/**
	 * Runs the verify command with System.out and System.err swapped for in-memory buffers, and
	 * returns what each received, stdout first.
	 */
	private String[] runVerify(String... args) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
		System.setOut(new PrintStream(o));
		System.setErr(new PrintStream(e));
		try {
			LicenseUtil.verifyLicense(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return new String[] { o.toString(), e.toString() };
	}

	@Test
	public void verifyLicenseCommand() throws Exception {
		// With only the key file argument, the command prints its usage line instead of verifying.
		String[] usage = runVerify("verify", "public.key");
		assertTrue(usage[0].startsWith("usage: LicenseVerifier publicKeyFile licenseFile"));

		File file = new File(folder.getRoot(), "license.xml");
		LicenseUtil.saveLicenseToXMLFile(studentLicense(License.parseDate("2030-01-31")), file.getPath());
		// The key file does not exist, so the command prints the licence it read, never the
		// success line, and reports on stderr that no licence resulted.
		String[] result = runVerify("verify", new File(folder.getRoot(), "public.key").getPath(), file.getPath());
		assertTrue(result[0], result[0].contains("Verifying license") && result[0].contains("Ann Smith"));
		assertFalse(result[0].contains("successfully verified"));
		assertTrue(result[1].contains("License is null"));
	}

	@Test
	public void startsAsDemoChartSaysDemoAndASecondModeIsRefused() throws Exception {
		// as the program starts, with whatever the preferences hold: no key, so a demo
		if (!SelraRex.isInitialised())
			SelraRex.initialise();
		// Reloading after initialise puts the stored licence back in case an earlier test left
		// another one installed.
		LicenseUtil.initialise();
		assertTrue(LicenseManager.getInstance().isDemoLicense());
		Chart chart = new Chart();
		// The chart's last subtitle is a composite whose second block carries the licence caption.
		CompositeTitle title = (CompositeTitle) chart.getSubtitle(chart.getSubtitleCount() - 1);
		assertEquals("Demo License", ((TextTitle) title.getContainer().getBlocks().get(1)).getText());

		// Frame and model are built on the event thread and awaited, so the tree exists before the
		// checks. The model sits in a field because a lambda cannot assign a local variable.
		SwingUtilities.invokeAndWait(() -> {
			Frame.builFrame();
			model = new FluidModel("One mode");
			new Mode(ModeType.MAXWELL, model);
		});
		try {
			JTree tree = first(Frame.getFrame().getContentPane(), JTree.class);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			// The newest model is the root's last child; its first child is the material node that
			// offers Add Mode.
			FluidModelNode node = (FluidModelNode) root.getChildAt(root.getChildCount() - 1);
			assertSame(model, node.getFluidModel());
			MaterialRootNode material = (MaterialRootNode) node.getChildAt(0);
			// Add Mode on the Material node shows a message instead of the dialog
			SwingUtilities.invokeLater(() -> material.performAction(FluidModelAction.MODE_NEW));
			// The action was queued with invokeLater because the message box blocks the event
			// thread until it is answered. answerMessage presses OK and returns its text, after
			// which the model still has its single mode.
			assertEquals("Only one mode can be added to a model with a Demo License", answerMessage("OK"));
			assertEquals(1, model.getModes().size());
		} finally {
			// Deleting on the event thread in finally removes the model from the shared tree even
			// when an assertion fails.
			SwingUtilities.invokeAndWait(() -> FluidModel.delete(this, model));
		}
	}

	private FluidModel model;
}
