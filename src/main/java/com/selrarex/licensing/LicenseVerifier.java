package com.selrarex.licensing;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * Checks the signature of a license key with the vendor's public key (an X.509 encoded RSA key;
 * the signature is SHA256withRSA, Base64 encoded). No key is shipped with the program.
 */
public class LicenseVerifier {

	private static Logger log = Logger.getLogger(LicenseVerifier.class);

	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

	private LicenseVerifier() {
	}

	/**
	 * Verifies the signature of the license key with the public key in the given file.
	 *
	 * @return the license the key describes, with the signature set; null when the key file is
	 *         missing or unreadable or the signature does not verify
	 */
	public static License validateLicense(String licenseKey, String signature, String publicKeyFile) {
		if (publicKeyFile == null || !new File(publicKeyFile).isFile()) {
			log.warn("Public key file not found: " + publicKeyFile);
			return null;
		}
		try {
			return validateLicense(licenseKey, signature, Files.readAllBytes(new File(publicKeyFile).toPath()));
		} catch (IOException e) {
			log.warn("Could not read public key file " + publicKeyFile + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Verifies the signature of the license key with the given encoded public key.
	 */
	static License validateLicense(String licenseKey, String signature, byte[] encodedPublicKey) {
		if (licenseKey == null || signature == null || encodedPublicKey == null)
			return null;
		try {
			PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(
					new X509EncodedKeySpec(encodedPublicKey));
			Signature verifier = Signature.getInstance(SIGNATURE_ALGORITHM);
			verifier.initVerify(key);
			verifier.update(licenseKey.getBytes("UTF-8"));
			if (!verifier.verify(Base64.getMimeDecoder().decode(signature.trim()))) {
				log.warn("License signature does not verify");
				return null;
			}
		} catch (GeneralSecurityException | IllegalArgumentException | IOException e) {
			log.warn("License could not be verified: " + e.getMessage());
			return null;
		}
		License license = License.fromLicenseKey(licenseKey);
		if (license != null)
			license.setSignature(signature);
		return license;
	}
}
