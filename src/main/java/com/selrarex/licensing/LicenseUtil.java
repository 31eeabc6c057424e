package com.selrarex.licensing;

import com.selrarex.Preferences;
import com.selrarex.databinding.XMLBinding;

import java.security.spec.InvalidKeySpecException;
import java.util.logging.Logger;

/**
 * Maintains various methods related to {@link License}.
 */
public final class LicenseUtil {

  // Logger for this class
  protected static Logger log = Logger.getLogger(LicenseUtil.class.getName());

  /**
   * Should be called when app starts
   */
  static public void initialise() {
    // A failed or empty preferences read yields null, so LicenseManager is initialised with null
    // when no license is stored.
    LicenseManager.initialise(new PreferencesLicenseReader().getLicense());
  }

  /**
   * Retrieves {@link License} from the System preferences, created by SelraRex
   * 
   * @return the {@link License} found or null if none is found
   */
  public License getLicenseFromPreferences() {
    License result = null;

    try {
      // Any exception is logged and swallowed; the caller only sees null.
      result = Preferences.readLicenseFromPreferences();
    } // try
    catch (Exception ex) {
      log.warning("Problems occured while reading license from preferences ("
          + ex.getMessage() + ")");
    } // catch

    return result;
  } // getLicenseFromPreferences(...)

  /**
   * Save license to XML file
   * 
   * @param license
   * @param licenseFileName
   */
  public static void saveLicenseToXMLFile(License license, String licenseFileName)
      throws LicenseException {
    XMLBinding.saveToXMLFile(license, licenseFileName);

  } // saveLicenseToXMLFile(...)

  /**
   * Read license from XML file
   * 
   * @param licenseFileName
   * @throws LicenseException
   */
  public static License readLicenseFromXMLFile(String licenseFileName)
      throws LicenseException {
    return (License) XMLBinding.readFromXMLFile(licenseFileName);
  } // readLicenseFromXMLFile(...)

  /**
   * Save a license object to Preferences
   * 
   * @param license
   */
  public static void saveLicense(License license) {
    Preferences.saveLicenseToPreferences(license);
  } // saveLicense(...

  /**
   * Verify a license file
   * 
   * @param args
   */
  public static void verifyLicense(String[] args) {
    try {

      // args[0] is never read; the two file arguments sit at index 1 and 2, so three elements are
      // needed.
      if (args.length < 3) {
        System.out.println("usage: LicenseVerifier publicKeyFile licenseFile");
        return;
      } // if

      License sentLicense = null;
      String sentLicenseKey = null;
      String sentSignature = null;

      String publicKeyFile = args[1];
      String licenseFile = args[2];

      License license = null;

      // Read license from file
      try {
        // Reading license
        sentLicense = LicenseUtil.readLicenseFromXMLFile(licenseFile);
        sentLicenseKey = sentLicense.getLicenseKey();
        sentSignature = sentLicense.getSignature();
      } // try
      catch (Exception e) {
        // Any read failure, including a file that yields no license, ends in the outer catch as a
        // printed stack trace.
        throw new InvalidKeySpecException(e);
      } // catch

      System.out.println("Verifying license: ");
      System.out.println(sentLicense.toString());

      // Checks the key and signature taken from the file against the given public key file.
      license = LicenseVerifier.validateLicense(sentLicenseKey, sentSignature,
          publicKeyFile);

      // A null result becomes an exception so no success message is printed for it.
      if (license == null)
        throw new RuntimeException("License is null");

      System.out.println("License successfully verified: ");
      System.out.println(license.toString());
    } // try
    catch (Exception ex) {
      // Errors are printed, never rethrown, so the caller cannot tell success from failure.
      ex.printStackTrace();
    } // catch
  } // verifyLicense(...)

} // class LicenseUtil
