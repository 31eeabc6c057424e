package com.selrarex.util;

import com.selrarex.Preferences;
import com.selrarex.gui.Frame;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * <p>
 * Use this utility method to get a file name from the user in the gui
 * Pre-condition: you need to call setupFileChooser once before calling getFile
 **/

public class FileChooser {
	// constants for the type of file
	public final static String CURVE = "CURVE";
	public final static String PROJECT = "PROJECT";
	public final static String XML = "XML";
	public final static String LICENSE = "LICENSE";

	/**
	 * These settings are static and stay in effect until the next setupFileChooser call.
	 */
	private static String actionString = "Open";
	private static FileFilter filter;
	private static FileFilter CURVE_FILTER = new FileNameExtensionFilter("Curve files (*.crv)", "crv");
	private static FileFilter XML_FILTER = new FileNameExtensionFilter("xml files (*.xml)", "xml");
	private static FileFilter LIC_FILTER = new FileNameExtensionFilter("Licenses files (*.txt, *.xml)", "txt", "xml");

	private static FileFilter PROJECT_FILTER = new FileNameExtensionFilter(
			"SelraRex Project files (*.rheo)", "rheo");

	private static Map<String, String> folderHistory = new HashMap<String, String>();

	private static String message;
	private static boolean showAllFiles;
	/**
	 * Replaced by one of the per-type choosers on each typed getFile call. The no-arg getFile uses
	 * whichever chooser was selected last. filter starts null.
	 */
	private static JFileChooser fileChooser = new JFileChooser();
	/**
	 * There is one chooser per type, so each keeps its own directory and state between calls.
	 */
	private final static JFileChooser curveChooser = new JFileChooser();
	private final static JFileChooser projectChooser = new JFileChooser();
	private final static JFileChooser xmlChooser = new JFileChooser();
	private final static JFileChooser licenseChooser = new JFileChooser();

	static {
		// Restores the last folder for each type from preferences under "folders", with
		// lower-cased keys such as "curve".
		String folder = Preferences.getString("folders", XML.toLowerCase(), null);
		if (folder != null) {
			folderHistory.put(XML, folder);
		}
		folder = Preferences.getString("folders", CURVE.toLowerCase(), null);
		if (folder != null) {
			folderHistory.put(CURVE, folder);
		}
		folder = Preferences.getString("folders", PROJECT.toLowerCase(), null);
		if (folder != null) {
			folderHistory.put(PROJECT, folder);
		}
		folder = Preferences.getString("folders", LICENSE.toLowerCase(), null);
		if (folder != null) {
			folderHistory.put(LICENSE, folder);
		}
	}

	private FileChooser() {
	}

	/**
	 *
	 * @param action
	 *            text displayed in the button, e.g. "Save", "Open"...
	 * @param message
	 *            text of the popup dialog
	 * @param showAllFiles
	 *            whether to display other files than the specified filter
	 */
	public static void setupFileChooser(final String action, final String message, final boolean showAllFiles) {
		if (action == null)
			throw new IllegalArgumentException("action argument can not be null");
		FileChooser.actionString = action;
		FileChooser.message = message;
		FileChooser.showAllFiles = showAllFiles;
	}

	/**
	 * Internally this call setup the send the request to the right file chooser
	 * latest folder history is used
	 *
	 * @param filterType e.g. "CURVE", "PROJECT", "XML"
	 * @param action text displayed in the button, e.g. "Save", "Open"...
	 * @param message message text of the popup dialog
	 * @param showAllFiles whether to display other files than the specified filter
	 */
	public static File getFile(final String filterType, String action, String message, boolean showAllFiles) {
		if (CURVE.equals(filterType)) {
			fileChooser = curveChooser;
			filter = CURVE_FILTER;
		} else if (PROJECT.equals(filterType)) {
			fileChooser = projectChooser;
			filter = PROJECT_FILTER;
		} else if (XML.equals(filterType)) {
			fileChooser = xmlChooser;
			filter = XML_FILTER;
		} else if (LICENSE.equals(filterType)) {
			fileChooser = licenseChooser;
			filter = LIC_FILTER;
		} else {
			// An unknown or null type throws before the chooser or filter is switched.
			throw new IllegalStateException("Filter for type " + filterType + " not found");
		}

		final String currentFolder = folderHistory.get(filterType);
		if (currentFolder != null) {
			fileChooser.setCurrentDirectory(new File(currentFolder));
		}

		// Overwrites the static action, message and showAllFiles, so later no-arg getFile calls
		// reuse them. A null action throws here, after the chooser has already been switched.
		setupFileChooser(action, message, showAllFiles);
		final File file = getFile();
		if (file != null) {
			try {
				// The folder remembered is the canonical parent of the chosen file. On IOException
				// the history is left unchanged, but the file is still returned.
				final String newFolder = file.getParentFile().getCanonicalPath();
				folderHistory.put(filterType, newFolder);
				// Stored under the lower-cased type key that the static block reads back.
				Preferences.putString("folders", filterType.toLowerCase(), newFolder);
			} catch (IOException e) {
			}
		}
		return file;
	}

	/**
	 * <p>
	 * precondition: must have called setupFileChooser once
	 *
	 * @return A selected file.
	 */
	public static File getFile() {
		// Settings are reapplied on every call because the chooser objects are reused.
		fileChooser.setMultiSelectionEnabled(false);
		if (showAllFiles) {
			fileChooser.setAcceptAllFileFilterUsed(true);
		} else {
			fileChooser.setAcceptAllFileFilterUsed(false);
		}
		fileChooser.setFileFilter(filter);
		if (message != null) {
			fileChooser.setDialogTitle(message);

		}
		// showDialog blocks until the user closes the dialog, which is parented to the main frame.
		if (fileChooser.showDialog(Frame.getFrame(), actionString) == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			// An empty file name counts as no selection. Cancel or close also returns null.
			if (file.getName().equals("")) {
				return null;
			} else {
				return file.getAbsoluteFile();
			}
		} else {
			return null;
		}
	}
}
