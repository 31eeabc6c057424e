package com.selrarex.settings;

import com.selrarex.SelraRex;
import com.selrarex.databinding.XMLBinding;
import com.selrarex.util.OSUtils;
import com.selrarex.wrapper.IntegratorInterface;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.jdesktop.jdic.filetypes.Action;
import org.jdesktop.jdic.filetypes.Association;
import org.jdesktop.jdic.filetypes.AssociationAlreadyRegisteredException;
import org.jdesktop.jdic.filetypes.AssociationNotRegisteredException;
import org.jdesktop.jdic.filetypes.AssociationService;
import org.jdesktop.jdic.filetypes.RegisterFailedException;

/**
 * This class manages the settings and stores them in a file (XML format). The file
 * is called settings.xml and is located in the SelraRex configuration folder. If no
 * such file exists, the default settings are loaded. 
 */
public class SettingsManager {

    private static Logger log = Logger.getLogger(SettingsManager.class);
    
    /**
     * Runs when the class is first loaded, so settings.xml is read on the first use of
     * SettingsManager, even before initialise().
     */
    private static Settings INSTANCE = findUserSettings();
    
    /**
     * Initialises the settings instance. This call should be the
     * very first call, before using the instances get instance
     * methods. 
     */
    public static void initialise() {
        // Hand the settings over to the integrator wrapper
        IntegratorInterface.setSETTINGS(getInstance());
    }
        
    /**
     * @return the instance of the settings used by the program
     */
    public static Settings getInstance() {
        return INSTANCE;
    }

    /**
     * This method returns an instance of Settings that can be modified and further used
     * to update the global settings. It keeps the saved properties values.
     * @return an editable instance of the settings
     */
    public static Settings getInstanceForEdit() {
        // Each call returns a fresh instance read from settings.xml or built from defaults, never
        // the global one, so unsaved changes to the global instance are not included.
        return findUserSettings();
    }

    /**
     * This method updates the global settings with the
     * current settings instance and saves it into the 
     * settings.xml file. 
     */
    public static void updateSettings() {
        // The global instance itself is passed, so the old and new settings are the same object.
        // The file-association check below never sees a change, and nothing is deleted.
        updateSettings(INSTANCE);
    }

    /**
     * @return a new Settings instance, configured with the defaults values
     */
    public static Settings getDefaultSettings() {
        return new Settings();
    }
    
    /**
     * This method updates the global settings with the settings
     * instance given as parameter and saves it into the 
     * settings.xml file. In addition, this
     * method deletes the old settings instance. (See also
     * {@link #updateSettings(Settings, boolean)}
     * @param settings
     */
    public static void updateSettings(Settings settings) {
        updateSettings(settings, true);
    }

    /**
     * This method updates the global settings with the settings
     * instance given as parameter and saves it into the 
     * settings.xml file.
     * @param settings the settings to be used globally, and saved to the settings.xml file
     * @param deleteOld if true (default), the oldSettings will be deleted, 
     *        otherwise they won't be (not recommended)
     */
    public static void updateSettings(Settings settings, boolean deleteOld) {    
        
        String selrarexApplicationFolder = OSUtils.getSelrarexApplicationFolder();
        // Without an application folder nothing happens: nothing is saved, the global instance is
        // not replaced and the file association is left alone.
        if (selrarexApplicationFolder == null) {
            log.warn("New settings can't be saved...Application folder not found");
            return;
        }
        String settingsFile = selrarexApplicationFolder + File.separator + "settings.xml";
        // Save the settings of the current instance
        boolean saved = true;
        // The folder is created when missing. If that fails, the new settings still become global
        // below but are not written.
        if ((!new File(selrarexApplicationFolder).exists()) && 
              (!new File(selrarexApplicationFolder).mkdirs())) {
            saved = false;
        }
        if (saved) {
            XMLBinding.saveToXMLFile(settings, settingsFile);
        } else {
            log.warn("New settings can't be saved to " + settingsFile);
        }
        // Read before the global pointer is replaced, so the comparison below is between the
        // previous and the new settings.
        Settings oldSettings = SettingsManager.getInstance();
        // Has the file association setting changed?
        if (settings.getRheoFileAssociation() != oldSettings.getRheoFileAssociation()) {
            AssociationService associationService = new AssociationService();
            if (settings.getRheoFileAssociation()) {
                // An existing .rheo association is reused and extended, otherwise a new one is
                // built.
                Association association = associationService.getFileExtensionAssociation(".rheo");
                if (association == null) {
                    association = new Association();
                }
                association.addFileExtension(".rheo");
                association.setDescription("SelraRex Project File");
                if (OSUtils.isWindows()) {
                    String applicationFilename = SelraRex.SELRAREX_DIR + 
                                                 File.separator +
                                                 "SelraRex.exe";
                    // Without the executable the association is still registered, but with no icon
                    // and no open action.
                    if (!new File(applicationFilename).exists()) {
                        log.warn("Could not save file association: " + applicationFilename + " does not exist");
                    } else {
                        association.setIconFileName(applicationFilename);
                        Action openAction = new Action("open", applicationFilename + " %1", "open the file");
                        log.debug("Associating .rheo to action " + openAction);
                        association.addAction(openAction);
                    }
                } else if (OSUtils.isLinux()) {
                    // Opens the file with the Java and class path running now, each entry made absolute.
                    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
                    String classPath = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
                            .map(entry -> new File(entry).getAbsolutePath()).collect(Collectors.joining(File.pathSeparator));
                    association.addAction(new Action("open", "\"" + java + "\" -cp \"" + classPath
                            + "\" com.selrarex.Main %1", "open the file"));
                }
                // A failed registration is logged and the setting keeps its old value, saved again,
                // so that a later update tries again; it does not stop the update.
                try {
                    log.debug("Registering rheo file association...");
                    associationService.registerUserAssociation(association);
                    log.debug("Registering rheo file association...Done");
                } catch (AssociationAlreadyRegisteredException e) {
                    System.out.println(e.getMessage());
                } catch (RegisterFailedException e) {
                    log.error(e.getMessage(), e);
                    settings.setRheoFileAssociation(false);
                    if (saved) {
                        XMLBinding.saveToXMLFile(settings, settingsFile);
                    }
                }
            } else {
                // Unregister the rheo file extension
                Association association = associationService.getFileExtensionAssociation(".rheo");
                // Nothing is unregistered when no .rheo association exists.
                if (association != null) {
                    try {
                        log.warn("Unregistering rheo file association...");
                        associationService.unregisterUserAssociation(association);
                        log.warn("Unregistering rheo file association...Done");
                    } catch (AssociationNotRegisteredException e) {
                        System.out.println(e.getMessage());
                    } catch (RegisterFailedException e) {
                        // still registered: the setting stays on, saved again, as for a failed
                        // registration
                        log.error(e.getMessage(), e);
                        settings.setRheoFileAssociation(true);
                        if (saved) {
                            XMLBinding.saveToXMLFile(settings, settingsFile);
                        }
                    }
                }
            }
        }
        // Reset the instance pointer to the newly created one
        INSTANCE = settings;
        // Update the integrator wrapper
        IntegratorInterface.setSETTINGS(settings);
        // Only a different, replaced instance is deleted, never the one just made global.
        if (deleteOld && (settings != oldSettings)) {
            oldSettings.delete();
        }
    }
    
    /**
     * This method searches for the settings file in the application
     * folder. If it finds it, it reads its content, and returns
     * a new instance based on it. Otherwise, it returns
     * a default Settings instance
     * @return the user defined settings, or a default one (if not found)
     */
    private static Settings findUserSettings() {
        Settings settings;
        String selrarexApplicationFolder = OSUtils.getSelrarexApplicationFolder();
        if (selrarexApplicationFolder == null) {
            log.info("Using default settings...");
            settings = new Settings();
        } else {
            // We have found the application configuration folder, so
            // we search for settings.xml
            String settingsFile = selrarexApplicationFolder + File.separator + "settings.xml";
            if ((new File(settingsFile)).exists()) {
                // We have found the settings file ...
                settings = (Settings) XMLBinding.readFromXMLFile(settingsFile);
                // A null result falls back to the defaults, the same as a missing file.
                if (settings != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Using settings from file " + settingsFile + "...");
                    }
                } else {
                    log.warn("Settings in file " + settingsFile + " could not be read, using default settings");
                    settings = new Settings();
                }
            } else {
                log.info("Using default settings...");
                settings = getDefaultSettings();
            }
        }
        return settings;
    }
    
}
