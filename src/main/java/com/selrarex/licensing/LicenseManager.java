package com.selrarex.licensing;

import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * Holds the license the program runs under. Without a stored license, or with one that has
 * expired or whose signature does not verify with the vendor's public key, it is a DEMO license.
 */
public class LicenseManager {

	private static Logger log = Logger.getLogger(LicenseManager.class);

	/** Class path resource of the vendor's public key; not shipped, so no license verifies. */
	static final String PUBLIC_KEY_RESOURCE = "/com/selrarex/licensing/public.key";

	private static LicenseManager instance = new LicenseManager(null);

	private final License license;

	private LicenseManager(License license) {
		this.license = license;
	}

	/**
	 * Takes the given license when it is valid, else a demo license.
	 */
	public static synchronized void initialise(License license) {
		if (isValid(license)) {
			instance = new LicenseManager(license);
		} else {
			instance = new LicenseManager(null);
		}
		log.info("Running with license type " + instance.getLicense().getType());
	}

	public static synchronized LicenseManager getInstance() {
		return instance;
	}

	/**
	 * @return true when the license is there, has not expired and its signature verifies
	 */
	public static boolean isValid(License license) {
		if (license == null)
			return false;
		if (license.isExpired()) {
			log.warn("The license has expired or has no expiration date");
			return false;
		}
		return LicenseVerifier.validateLicense(license.getLicenseKey(), license.getSignature(),
				readPublicKey()) != null;
	}

	/** @return the bytes of the public key resource, or null when there is none */
	private static byte[] readPublicKey() {
		InputStream in = LicenseManager.class.getResourceAsStream(PUBLIC_KEY_RESOURCE);
		if (in == null) {
			log.warn("No public key to verify licenses with");
			return null;
		}
		try (InputStream stream = in) {
			return stream.readAllBytes();
		} catch (IOException e) {
			log.warn("Could not read the public key: " + e.getMessage());
			return null;
		}
	}

	/** @return the license in force; a demo license when none is valid */
	public License getLicense() {
		if (license == null) {
			License demo = new License();
			demo.setLicenseType(License.LicenseType.DEMO.name());
			return demo;
		}
		return license;
	}

	public boolean isDemoLicense() {
		return getLicense().getType() == License.LicenseType.DEMO;
	}

	public boolean isStudentLicense() {
		return getLicense().getType() == License.LicenseType.STUDENT;
	}
}
