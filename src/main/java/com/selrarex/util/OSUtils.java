package com.selrarex.util;

import com.selrarex.wrapper.IntegratorInterface;

import java.io.File;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.util.OS;

/**
 * Helper class for OS independent code
 */
public class OSUtils {
	public static boolean isLinux() {
		return OS.isLinux();
	}

	public static boolean isWindows() {
		return OS.isWindows();
	}

	/**
	 * Returns the absolute path to the selrarex application folder.
	 * If the enviromental variable SELRAREX_HOME is set, use it. Otherwise use
	 * the current logged in user ("home") directory on Linux or the application data
	 * folder on Windows. If the selrarex folder is not there, creates it.
	 * @return the absolute path to the existing selrarex folder, or null if it is not available
	 */
	public static String getSelrarexApplicationFolder() {
		String selrarexHome = System.getenv("SELRAREX_HOME");
		// SELRAREX_HOME wins only if it names an existing directory. Otherwise the platform
		// default is used, with nothing logged.
		if (selrarexHome != null) {
			File file = new File(selrarexHome);
			if (file.isDirectory()) {
				return file.getAbsolutePath();
			}
		}
		File folder = null;
		if (isLinux()) {
			folder = getLinuxSelrarexApplicationFolder();
		} else if (isWindows()) {
			folder = getWindowsSelrarexApplicationFolder();
		} else {
			// Platforms other than Linux and Windows throw instead of returning null.
			throw new RuntimeException("Platform not implemented yet");
		}
		// Both helpers create the folder if needed, so null here means it was missing or could not
		// be created.
		if (folder == null) {
			return null;
		} else if (folder.exists()) {
			return folder.getAbsolutePath();
		} else {
			return null;
		}

	}

	private static File getWindowsSelrarexApplicationFolder() {
		final String applicationFolder = IntegratorInterface.getWindowApplicationDataFolder();
		// A missing application data folder returns null without creating anything.
		if (!new File(applicationFolder).exists()) {
			return null;
		}
		final String fullFolder = applicationFolder + File.separator + "SelraRex";
		File file = new File(fullFolder);
		if (file.exists()) {
			return file;
		}
		// mkdir creates only the last level, whose parent was checked above.
		if (file.mkdir()) {
			return file;
		}
		Logger.getLogger(OSUtils.class).error("Could not create folder " + file.getAbsolutePath());
		return null;
	}

	private static File getLinuxSelrarexApplicationFolder() {
		final String homeFolder = System.getProperty("user.home");
		// On Linux a missing home folder throws, whereas on Windows a missing base folder returns
		// null.
		if (!new File(homeFolder).exists()) {
			throw new RuntimeException("Home folder ");
		}
		// A hidden dot folder directly under the user's home.
		final String fullFolder = homeFolder + File.separator + ".selrarex";
		File file = new File(fullFolder);
		if (!file.exists()) {
			if (file.mkdir()) {
				return file;
			}
			Logger.getLogger(OSUtils.class).error("Could not create folder " + file.getAbsolutePath());
			return null;
		} else {
			return file;
		}
	}
}
