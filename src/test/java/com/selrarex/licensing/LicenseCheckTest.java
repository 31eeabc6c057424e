package com.selrarex.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence check: no key is shipped, so every licence stays a demo. No test makes or uses a key.
 */
public class LicenseCheckTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final long DAY = 24L * 3600 * 1000;

	private static License studentLicense(Date expires) {
		License license = new License("Ann Smith", "Uni", "ann@example.org", expires, "SelraRex",
				License.LicenseType.STUDENT.name());
		license.setSignature("c2lnbmF0dXJl");
		return license;
	}

	@After
	public void backToStoredLicense() {
		LicenseUtil.initialise();
	}

	@Test
	public void startsAsDemoWithNoValidLicense() {
		// what the program does at start, with whatever the preferences hold: no key, so a demo
		LicenseUtil.initialise();
		assertTrue(LicenseManager.getInstance().isDemoLicense());
		assertEquals("Demo", LicenseManager.getInstance().getLicense().getType().toString());

		LicenseManager.initialise(null);
		assertTrue(LicenseManager.getInstance().isDemoLicense());
		assertFalse(LicenseManager.getInstance().isStudentLicense());
	}

	@Test
	public void signedButUnverifiableOrExpiredLicencesAreDemo() {
		// valid dates, but the signature cannot be verified without the vendor's public key
		LicenseManager.initialise(studentLicense(new Date(System.currentTimeMillis() + 365 * DAY)));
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
		assertNull(LicenseVerifier.validateLicense(key, license.getSignature(), missing.getPath()));
		assertNull(LicenseVerifier.validateLicense(key, license.getSignature(), (String) null));

		File notAKey = folder.newFile("garbage.key");
		Files.write(notAKey.toPath(), "not a public key".getBytes("UTF-8"));
		assertNull(LicenseVerifier.validateLicense(key, license.getSignature(), notAKey.getPath()));
		assertNull(LicenseVerifier.validateLicense(key, "%% not base64 %%", notAKey.getPath()));
		assertNull(LicenseVerifier.validateLicense(key, null, notAKey.getPath()));
	}

	@Test
	public void licenseKeyHoldsEveryField() throws Exception {
		License license = studentLicense(License.parseDate("2030-01-31"));
		String key = license.getLicenseKey();
		License back = License.fromLicenseKey(key);
		assertEquals(key, back.getLicenseKey());
		assertEquals("2030-01-31", back.getExpirationDateString());
		assertEquals(License.LicenseType.STUDENT, back.getType());
		// a changed field changes the signed text
		license.setLicenseType(License.LicenseType.COMMERCIAL.name());
		assertFalse(key.equals(license.getLicenseKey()));
		assertNull(License.fromLicenseKey("too|few|fields"));
	}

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
		String[] usage = runVerify("verify", "public.key");
		assertTrue(usage[0].startsWith("usage: LicenseVerifier publicKeyFile licenseFile"));

		File file = new File(folder.getRoot(), "license.xml");
		LicenseUtil.saveLicenseToXMLFile(studentLicense(License.parseDate("2030-01-31")), file.getPath());
		String[] result = runVerify("verify", new File(folder.getRoot(), "public.key").getPath(), file.getPath());
		assertTrue(result[0], result[0].contains("Verifying license") && result[0].contains("Ann Smith"));
		assertFalse(result[0].contains("successfully verified"));
		assertTrue(result[1].contains("License is null"));
	}
}
