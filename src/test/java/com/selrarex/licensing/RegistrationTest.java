/*
 * Drives the registration dialog and the About dialog without showing them. Text fields and the
 * message label are found by component name, values are typed in, and the Register button is
 * clicked in code. Each test first records the licence stored in the preferences. It then checks
 * that a refused key, an empty field, a badly written date or a licence file with a bad signature
 * leaves that record unchanged and the program in demo mode.
 */
package com.selrarex.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.button;
import static com.selrarex.gui.GuiTestSupport.named;

import com.selrarex.Preferences;
import com.selrarex.common.Version;
import com.selrarex.gui.AboutDialog;
import com.selrarex.gui.RegisterProductDialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Help > Registration and Help > About, built non-modal and never shown, so nothing blocks.
 */
public class RegistrationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private RegisterProductDialog dialog;
	/**
	 * Key plus signature of the stored licence before the test, or null when none is stored;
	 * compared again after each refusal.
	 */
	private String storedBefore;

	@Before
	public void setUp() throws Exception {
		LicenseUtil.initialise();
		storedBefore = stored();
		// A null owner and non-modal, so construction returns at once instead of waiting for the
		// dialog to close.
		dialog = new RegisterProductDialog(null, false);
	}

	private static String stored() throws LicenseException {
		License license = Preferences.readLicenseFromPreferences();
		// Joining key and signature lets one string comparison detect a change in either.
		return license == null ? null : license.getLicenseKey() + license.getSignature();
	}

	private void type(String field, String text) {
		named(dialog.getContentPane(), JTextComponent.class, field).setText(text);
	}

	/**
	 * Clicks Register in code and returns whatever text the dialog then puts in its message label.
	 */
	private String register() {
		button(dialog.getContentPane(), "Register").doClick();
		return named(dialog.getContentPane(), JLabel.class, "message").getText();
	}

	private void fillAll() {
		type("name", "Ann Smith");
		type("company", "Uni");
		type("email", "ann@example.org");
		// Written yyyy-mm-dd, the only form the date check accepts, as the next test shows.
		type("expiration", "2099-12-31");
		type("product", "SelraRex");
		type("key", "d3Jvbmcga2V5");
	}

	@Test
	public void wrongKeyIsRefusedAndNothingStored() throws Exception {
		fillAll();
		assertEquals("The license is not valid; it was not registered.", register());
		assertEquals(storedBefore, stored());
		assertTrue(LicenseManager.getInstance().isDemoLicense());
	}

	@Test
	public void emptyFieldOrBadDateGivesAMessage() throws Exception {
		fillAll();
		// A single space counts as an empty field, and the message asks for all fields.
		type("name", " ");
		assertEquals("Please fill in all fields and the license key.", register());
		type("name", "Ann Smith");
		type("expiration", "31.12.2099");
		assertEquals("The expiration date must be written yyyy-mm-dd.", register());
		// laid out again for the longer message: it shows whole and the key area keeps its rows
		JLabel message = named(dialog.getContentPane(), JLabel.class, "message");
		assertTrue(message.getWidth() >= message.getPreferredSize().width);
		// The key component's grandparent is measured, so the check covers the container holding
		// the key area, not only the text component.
		Component keyPane = named(dialog.getContentPane(), JTextComponent.class, "key").getParent().getParent();
		assertTrue(keyPane.getHeight() >= keyPane.getPreferredSize().height);
		assertEquals(storedBefore, stored());
	}

	@Test
	public void licenceFileWithBadSignatureIsRefused() throws Exception {
		License license = new License("Bob", "Acme", "bob@example.org", License.parseDate("2099-01-01"),
				"SelraRex", License.LicenseType.COMMERCIAL.name());
		license.setSignature("YmFkIHNpZ25hdHVyZQ==");
		File file = new File(folder.getRoot(), "license.xml");
		LicenseUtil.saveLicenseToXMLFile(license, file.getPath());

		// Loading fills the fields from the XML file, as the holder name shows; the refusal comes
		// only when Register is pressed.
		dialog.loadLicenseFile(file);
		assertEquals("Bob", named(dialog.getContentPane(), JTextComponent.class, "name").getText());
		assertEquals("The license is not valid; it was not registered.", register());
		assertEquals(storedBefore, stored());
	}

	@Test
	public void aboutShowsVersionAndLicenceType() {
		AboutDialog about = new AboutDialog(null, false);
		JLabel label = null;
		// The last JLabel in the content pane is kept, and it must carry both the version and the
		// licence type.
		for (Component c : about.getContentPane().getComponents())
			if (c instanceof JLabel)
				label = (JLabel) c;
		assertNotNull(label);
		assertTrue(label.getText(), label.getText().contains(Version.getApplicationVersion()));
		assertTrue(label.getText(), label.getText().contains("<b>License:</b> Demo"));
		about.dispose();
	}
}
