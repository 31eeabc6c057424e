package com.selrarex.licensing;

import com.selrarex.Preferences;

import java.util.logging.Logger;

/**
 * Reads the stored license from preferences; any failure is logged and reported as null.
 */
public class PreferencesLicenseReader {
  
  // Logger for this class
  protected static Logger log = Logger.getLogger(LicenseVerifier.class.getName());
  
  
  /**
   * Construct an empty {@link PreferencesLicenseReader} object.
   */
  public PreferencesLicenseReader(){      
  } // constructor
  
  /**
   * Retrieves {@link License} from the System preferences, created by SelraRex
   *
   * @return the {@link License} found or null if none is found
   */
  public License getLicense() {
    License result = null;

    try {
      result = Preferences.readLicenseFromPreferences();
    } // try
    catch (Exception ex) {
        // The exception is swallowed here, so getLicense returns null on failure as well as on
        // absence.
        log.warning("Problems occured while reading license from preferences ("+ex.getMessage()+")");
    } // catch

    return result;
  } // getLicense(...)
 
} // class PreferencesLicenseReader
