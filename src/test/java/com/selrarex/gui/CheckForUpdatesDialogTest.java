/*
 * Runs the Help menu's update check against a local UpdateServer that serves the single line of a
 * temporary file. Each test writes that line, queues CheckForUpdatesDialog.checkForUpdates on the
 * event thread, and polls from the test thread for the dialog or error window it shows. It then
 * closes that window itself. setUp points the selrarex.update.url property at the server; tearDown
 * stops the server, clears the property and deletes the file.
 */
package com.selrarex.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.named;
import static com.selrarex.gui.GuiTestSupport.window;

import com.selrarex.common.Version;

import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import updateserver.UpdateServer;

/**
 * Help > Check for Updates against the stand-in update server on 127.0.0.1; the test closes the
 * modal dialogs.
 */
public class CheckForUpdatesDialogTest {

	private Path versionFile;
	private UpdateServer server;

	@Before
	public void setUp() throws Exception {
		versionFile = Files.createTempFile("latest", ".txt");
		// Built with port 0; the property gets whatever URL getUrl reports afterwards.
		server = new UpdateServer(0, versionFile);
		System.setProperty("selrarex.update.url", server.getUrl());
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		System.clearProperty("selrarex.update.url");
		Files.deleteIfExists(versionFile);
	}

	/** Runs the check as the Help menu does and returns the details it shows. */
	private String check(String versionLine, String expected) throws Exception {
		// Rewritten before each check, so one server answers the three checks of
		// newerVersionsAreReported in turn.
		Files.write(versionFile, (versionLine + "\n").getBytes("UTF-8"));
		// invokeLater, not invokeAndWait: a modal dialog would hold the event call open, and the
		// test thread must stay free to find and close it.
		SwingUtilities.invokeLater(CheckForUpdatesDialog::checkForUpdates);
		final CheckForUpdatesDialog dialog = window(CheckForUpdatesDialog.class, null);
		JLabel details = named(dialog.getContentPane(), JLabel.class, "detailsLabel");
		// Waits up to 200 × 100 ms (20 s) for the expected phrase; if it never comes, the last
		// text is returned and the caller's assertion shows it.
		for (int i = 0; i < 200 && (details.getText() == null || !details.getText().contains(expected)); i++)
			Thread.sleep(100);
		String text = details.getText();
		SwingUtilities.invokeAndWait(dialog::onOk);
		return text;
	}

	@Test
	public void sameVersionHasNoUpdate() throws Exception {
		String text = check(Version.getApplicationVersion(), "No updates are available");
		assertTrue(text, text.contains("No updates are available"));
		assertTrue(text, text.contains("<b>Current version:</b> " + Version.getApplicationVersion()));
	}

	@Test
	public void newerVersionsAreReported() throws Exception {
		// With version 3.2 this reads 3.3b (build 0): the next minor number with a letter suffix.
		String minor = Version.getMajorVersion() + "." + (Version.getMinorVersion() + 1) + "b (build 0)";
		String text = check(minor, "A minor version upgrade");
		assertTrue(text, text.contains("A minor version upgrade is availble"));
		assertTrue(text, text.contains("<b>Available version:</b> " + minor));

		String build = Version.getMajorVersion() + "." + Version.getMinorVersion() + " (build "
				+ (Version.getBuildNo() + 1) + ")";
		text = check(build, "A new build");
		assertTrue(text, text.contains("A new build is availble"));

		// no letter suffix: the digit after the separator starts the build number
		String plain = Version.getMajorVersion() + "." + Version.getMinorVersion() + "." + (Version.getBuildNo() + 10);
		// For build 16 of 3.2 this is 3.2.26.
		text = check(plain, "A new build");
		assertTrue(text, text.contains("A new build is availble"));
	}

	@Test
	public void serverDownOrAVersionWithoutNumbersShowsTheError() throws Exception {
		// A line without digits gives the first error, and the stopped server gives the second.
		Files.write(versionFile, "unknown\n".getBytes("UTF-8"));
		expectError();
		server.stop();
		expectError();
	}

	private static void expectError() throws Exception {
		SwingUtilities.invokeLater(CheckForUpdatesDialog::checkForUpdates);
		// The title picks the error out of any other showing dialog.
		JDialog error = window(JDialog.class, "Error");
		JOptionPane pane = (JOptionPane) error.getContentPane().getComponent(0);
		assertEquals("An error occured while checking for updates", pane.getMessage());
		SwingUtilities.invokeAndWait(error::dispose);
		// the error closes the update dialog as well
		BooleanSupplier showing = () -> Arrays.stream(Window.getWindows())
				.anyMatch(w -> w instanceof CheckForUpdatesDialog && w.isShowing());
		// Waits up to 100 × 100 ms (10 s) for every CheckForUpdatesDialog to stop showing.
		for (int i = 0; i < 100 && showing.getAsBoolean(); i++)
			Thread.sleep(100);
		assertFalse(showing.getAsBoolean());
	}
}
