/*
 * Gives typed get and put access to user preferences through java.util.prefs. Each value lives
 * either on the application node itself or on a named child of it. A License is kept as seven
 * string keys under the license child. saveLicenseToPreferences writes those keys and flushes
 * them. readLicenseFromPreferences reads the same keys back, so the key names in both methods must
 * stay identical. Nothing else ties them together.
 */
package com.selrarex;

import com.selrarex.licensing.License;
import com.selrarex.licensing.LicenseException;

import java.util.Date;
import java.util.logging.Level;
import java.util.prefs.BackingStoreException;

import org.apache.log4j.Logger;

/**
 * Static wrapper around the user preference tree rooted at /com/selrarex. Node arguments are
 * relative to that root, so "license" resolves to /com/selrarex/license.
 */
public class Preferences {

    private static final String ROOT_NODE = "/com/selrarex";
    /**
     * Opened once when the class loads and shared by every method. Puts change it in memory, and
     * only saveLicenseToPreferences forces them out with flush.
     */
    private static java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userRoot().node(ROOT_NODE);
    protected static Logger log = Logger.getLogger(Preferences.class);

    public static String getString(String node, String key) {
	return getString(node, key, null);
    }

    /**
     * The overloads without a node argument read and write on the application node itself, not on
     * a child.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
	return prefs.getBoolean(key, defaultValue);
    }

    public static double getDouble(String key, double defaultValue) {
	return prefs.getDouble(key, defaultValue);
    }

    public static int getInt(String key, int defaultValue) {
	return prefs.getInt(key, defaultValue);
    }

    /**
     * node() creates the child if it is absent, so reading from an unknown node gives defaultValue
     * instead of failing.
     */
    public static String getString(String node, String key, String defaultValue) {
	return prefs.node(node).get(key, defaultValue);
    }

    public static boolean getBoolean(String node, String key, boolean defaultValue) {
	return prefs.node(node).getBoolean(key, defaultValue);
    }

    public static double getDouble(String node, String key, double defaultValue) {
	return prefs.node(node).getDouble(key, defaultValue);
    }

    public static int getInt(String node, String key, int defaultValue) {
	return prefs.node(node).getInt(key, defaultValue);
    }

    public static void putString(String key, String value) {
	prefs.put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
	prefs.putBoolean(key, value);
    }

    public static void putDouble(String key, double value) {
	prefs.putDouble(key, value);
    }

    public static void putInt(String key, int value) {
	prefs.putInt(key, value);
    }

    public static void putString(String node, String key, String value) {
	prefs.node(node).put(key, value);
    }

    public static void putBoolean(String node, String key, boolean value) {
	prefs.node(node).putBoolean(key, value);
    }

    public static void putDouble(String node, String key, double value) {
	prefs.node(node).putDouble(key, value);
    }

    public static void putInt(String node, String key, int value) {
	prefs.node(node).putInt(key, value);
    }
    
    /**
     * Returns null as soon as name, company name, email, the expiration string, product, license
     * type or license key is missing. The checks run in that order.
     */
    public static License readLicenseFromPreferences() throws LicenseException {
        
        /* Read fields from preferences */
        String name = Preferences.getString("license", "name", null);
        if (name == null) return null;
        String companyName = Preferences.getString("license", "company-name", null);
        if (companyName == null) return null;
        String email = Preferences.getString("license", "email-address", null);
        if (email == null) return null;
        String expirationDateString = Preferences.getString("license", "expiration-date", null);
        Date expirationDate = null;
        // The date is parsed before its string is checked. Whatever the parse does with a missing
        // value, the null check below still returns null for it. A present but unparsable string
        // is only logged, and the license is then built with a null expiration date.
        try {
            expirationDate = License.DATE_FORMATTER.parse(expirationDateString);
        } catch (Exception ex) {
            log.warn("Error while reading license from preferences");
            log.debug(ex);
        }
        if (expirationDateString == null) return null;
        String product = Preferences.getString("license", "product", null);
        if (product == null) return null;
        String licenseType = Preferences.getString("license", "license-type", null);
        if (licenseType == null) return null;
        String signature = Preferences.getString("license", "license-key", null);
        if (signature == null) return null;
        
        License license = new License(name, companyName, email, expirationDate, 
                            product, licenseType);
        license.setSignature(signature);
        return license;
    }
    
    /**
     * Writes exactly the keys that readLicenseFromPreferences reads back, one per License getter.
     */
    public static void saveLicenseToPreferences(License license) {
        Preferences.putString("license", "name", license.getName());
        Preferences.putString("license", "company-name", license.getCompanyName());
        Preferences.putString("license", "email-address", license.getEmail());
        Preferences.putString("license", "product", license.getProduct());
        Preferences.putString("license", "expiration-date", license.getExpirationDateString());
        Preferences.putString("license", "license-type", license.getLicenseType());
        Preferences.putString("license", "license-key", license.getSignature());
        try {
            // Pushes the puts above to the backing store now. A failure is logged at SEVERE
            // through java.util.logging, not log4j, and the method still returns normally.
            prefs.flush();
        } catch (BackingStoreException ex) {
            java.util.logging.Logger.getLogger(Preferences.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
