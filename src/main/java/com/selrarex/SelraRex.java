package com.selrarex;

import com.selrarex.common.SelraRexCommonChecker;
import com.selrarex.common.Version;
import com.selrarex.databinding.XMLBinding;
import com.selrarex.gui.ImageCreator;
import com.selrarex.javabuilders.SwingJavaBuilderInitialiser;
import com.selrarex.licensing.LicenseUtil;
import com.selrarex.settings.SettingsManager;
import com.selrarex.util.CPlusPlusMessage;
import com.selrarex.util.OSUtils;
import com.selrarex.wrapper.IntegratorInterface;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.UIManager;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.jdesktop.swingx.util.OS;

/**
 * Holds application-wide static state: the installation directory, icon caches, the solver's
 * messenger and the one-time initialisation.
 */
public class SelraRex implements Constants {

	private static final SelraRex INSTANCE = new SelraRex();
	
	private static boolean isInitialised = false;
	
	public static boolean isProduction = true;
	
	/**
	 * Installation directory of the application
	 */
	public static String SELRAREX_DIR;

	private static HashMap<String, ImageIcon> icons = new HashMap<String, ImageIcon>();
        
    private static HashMap<String, ImageIcon> standardIcons = new HashMap<String, ImageIcon>();
    private static HashMap<String, ImageIcon> singleLetterIcons = new HashMap<String, ImageIcon>();
        
    private static CPlusPlusMessage CPPMessenger;
    
	public static CPlusPlusMessage getCPPMessenger() {
		return CPPMessenger;
	}
	
	public static SelraRex getInstance() {
		return INSTANCE;
	}

	public static boolean isInitialised() {
		return isInitialised;
	}
	
	/**
	 * Order matters: the install directory must be known before logging.xml is located. Any
	 * Throwable stops the sequence and leaves isInitialised false, which Main treats as fatal.
	 */
	public static void initialise() {
		try {
			initialiseSelraRexDir();
 			// Initialise the application data folder
			System.setProperty("selrarex_app_data", OSUtils.getSelrarexApplicationFolder());
			String logFileName = SELRAREX_DIR + File.separator + "logging.xml";
			// Development runs fall back to classes/logging.xml and then ../src/logging.xml when
			// the installed file is missing.
			if (! isProduction && ! new File(logFileName).exists()) {
				logFileName = SELRAREX_DIR + File.separator + "classes" + File.separator + "logging.xml";
				if (! new File(logFileName).exists()) {
					logFileName = SELRAREX_DIR + File.separator + ".." + 
										File.separator + "src" + 
										File.separator + "logging.xml";
				}
			}
			// A missing file is only reported; configuration is still attempted.
			if (! new File(logFileName).exists()) {
				System.err.println("Log4j properties file (" + logFileName + ") not found!");
			}
			// If the logging.xml changes, the log properties are reloaded
			try {
				// Checks the file every 10000 ms (10 s) while running.
				DOMConfigurator.configureAndWatch(logFileName, 10000);
			} catch(Exception ex) {
				System.err.println(ex.getMessage());
			}
			CPPMessenger = SelraRexCommonChecker.check();
			IntegratorInterface.setCPPMESSENGER(CPPMessenger);
			LicenseUtil.initialise();
			if (! XMLBinding.isInitialised()) {
				Logger.getLogger(SelraRex.class).error("Error while initialising XMLBinding");
			}
                        SettingsManager.initialise();
			initialiseLookAndFeel();
			// Initialise the JavaBuilders
			SwingJavaBuilderInitialiser.initiliase();
			IntegratorInterface.setAppUserModelID(Version.getShortApplicationTitle());
			// Set last, so it is true only when every step above has completed.
			isInitialised = true;
		} catch(Throwable ex) {
			System.err.println(ex.getMessage());
		}
	}

	private SelraRex() {
	}

	/**
	 * Gets an icon from com/selrarex/resources
	 * @param fileName Path from com/selrarex/resources to the image without the .png extension
	 * @return the icon, or null if the resource is not found
	 */
	public static ImageIcon getIconFromResources(String fileName) {
		// Found icons are cached by name. A missing resource is not cached, so it is looked up and
		// logged again on each call. A null name throws.
		if (fileName.length() == 0) {
			return null;
		}
		if (icons.containsKey(fileName)) {
			return icons.get(fileName);
		}
		String resourcePath = "resources/" + fileName + ".png";
		URL url = SelraRex.class.getResource(resourcePath);
		if (url == null) {
			Logger.getLogger(SelraRex.class).error("Resource not found: " + resourcePath);
			return null;
		}
		ImageIcon icon = new ImageIcon(url);
		icons.put(fileName, icon);
		return icon;
    }

    private static URL getIconURLForParameter(String resource, String parameter) {
        // Lower-cases and turns spaces and hyphens into underscores. Resource "Power Law" with
        // parameter "Yield-Stress" gives resources/power_law/yield_stress.png.
        String resourceNoSpaces = resource.toLowerCase().replaceAll(" ", "_").replaceAll("-", "_");
        String resourcePath = resourceNoSpaces + "/" + parameter.toLowerCase().replaceAll(" ", "_").replaceAll("-", "_");
        resourcePath = "resources/" + resourcePath + ".png";
        return SelraRex.class.getResource(resourcePath);
    }

    public static ImageIcon getStandardIcon(String name) {
        ImageIcon icon = standardIcons.get(name);
        if (icon != null) return icon;
        ImageIcon newIcon = ImageCreator.getStandardIconImage(name);
        if (newIcon == null) {
            Logger.getLogger(SelraRex.class).debug("URL not found for standard icons " + name);
            return null;
        }
        standardIcons.put(name, newIcon);
        return newIcon;
    }
    
    public static ImageIcon getSingleLetterIcon(char letter, boolean bold, Color color) {
        // The key joins the letter, the bold flag and Color.toString. For example, 'A', true and
        // red give "Atruejava.awt.Color[r=255,g=0,b=0]".
        String key = letter + "" + bold + color;
        ImageIcon icon = singleLetterIcons.get(key);
        if (icon != null) return icon;
        ImageIcon newIcon = ImageCreator.getSingleLetterIcon(letter, bold, color);
        if (newIcon == null) return null;
        singleLetterIcons.put(key, newIcon);
        return newIcon;
    }
    
    public static ImageIcon getIconForParameter(String resource, String parameter) {
	if (parameter.length() == 0) {
			return null;
	}
	// Keyed by the raw names before normalisation, in the same cache as getIconFromResources.
	String key = resource + "/" + parameter;
	if (icons.containsKey(key)) {
		return icons.get(key);
	}
	URL url = getIconURLForParameter(resource, parameter);
	if (url == null) {
		Logger.getLogger(SelraRex.class).error("URL not found for resource " + resource + 
                                                    " with parameter " + parameter);
		return null;
	}
	ImageIcon icon = new ImageIcon(url);
	icons.put(key, icon);
	return icon;
    }
        
	/**
	 * This method initiliases the look and feel used by the application.
	 */
	private static void initialiseLookAndFeel() {
		try {
			// On failure, lists the installed look-and-feels at debug level and retries the system
			// one only on Linux. Otherwise the default stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch(Exception ex) {
			UIManager.LookAndFeelInfo[] lookAndFeelInfo = UIManager.getInstalledLookAndFeels();
			for (int i = 0; i < lookAndFeelInfo.length; i++) {
				String name = lookAndFeelInfo[i].getName();
				String className = lookAndFeelInfo[i].getClassName();
				Logger.getLogger(SelraRex.class).debug(name + ": " + className);
			}
			try {
				if (OS.isLinux()) {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				}
			} catch (Exception ex1) {
			}
		}
	}
	
	/**
	 * Initialises the variable SELRAREX_DIR
	 */
	private static void initialiseSelraRexDir() {
		// The selrarex.dir system property overrides the directory. Without it, the directory is
		// the folder holding the jar or class folder this class was loaded from.
		SELRAREX_DIR = System.getProperty("selrarex.dir");
		// If the system property is not set we suppose the layout
		// <installation-folder>/SelraRex.jar
		if (SELRAREX_DIR == null) {
			try {
				File selrarexJarFile = new File(SelraRex.class.getProtectionDomain().getCodeSource().getLocation().toURI());
				if (selrarexJarFile == null || ! selrarexJarFile.exists()) {
					throw new RuntimeException("Could not find SelraRex.jar");
				}
				SELRAREX_DIR = selrarexJarFile.getParentFile().getCanonicalPath();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (URISyntaxException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
         * Loads the Windows/Linux C++ library SelraRexSolver. Not called: the solver
         * (com.selrarex.wrapper) is written in Java, and Java 17 has no ClassLoader.sys_paths.
         * Load libraries from SelraRex directory
         * @throws IllegalAccessException 
         */
	private static void loadLibraries() throws IllegalAccessException {
		try {
			String libraryFolder = SELRAREX_DIR + File.separator + "lib";
                        String libFolder;
                        if (OSUtils.isWindows()) {
                            // Every system other than Windows uses the linux folder, and both
                            // platforms use an x86 subfolder.
                            libFolder = libraryFolder + File.separator + "windows" + File.separator + "x86";
                        } else {
                            libFolder = libraryFolder + File.separator + "linux" + File.separator + "x86";
                        }
			// The platform folder is put first, so it is searched before the existing path.
			String libraryPath = libFolder + File.pathSeparator + System.getProperty("java.library.path");
			// Reflection to reset the cached field (sys_paths) so the new java.library.path is used
			Field field = ClassLoader.class.getDeclaredField("sys_paths");
			field.setAccessible(true);
			if(field != null) {
				field.set(System.class.getClassLoader(), null);
			}
			// Set only after the cache is cleared, so loadLibrary sees the new value.
			System.setProperty("java.library.path", libraryPath);
			// The name is mapped per platform, for example SelraRexSolver.dll or
			// libSelraRexSolver.so.
			System.loadLibrary("SelraRexSolver");
		} catch (NoSuchFieldException ex) {
			throw new RuntimeException(ex);
		} catch (SecurityException ex) {
			throw new RuntimeException(ex);
		} catch (UnsatisfiedLinkError ex) {
			throw new RuntimeException(ex);
		}
	}

}
