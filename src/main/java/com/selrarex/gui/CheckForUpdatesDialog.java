package com.selrarex.gui;

import com.selrarex.SelraRex;
import com.selrarex.common.Version;
import com.selrarex.gui.swing.DisabledGlassPane;
import com.selrarex.javabuilders.SwingJavaBuilderInitialiser;
import com.selrarex.util.Access;

import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.concurrent.ExecutionException;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.apache.log4j.Logger;
import org.javabuilders.swing.SwingJavaBuilder;

/**
 * Dialog that checks the server for a newer version of the application.
 * 
 */
public class CheckForUpdatesDialog extends JDialog {

	/** Logger. */
	private static Logger log = Logger.getLogger(CheckForUpdatesDialog.class);

	// as this is not necessary in the development mode, for speed sake let's
	// store a singleton here
	private static CheckForUpdatesDialog INSTANCE;

	private JTextArea summaryTextArea;
	private JLabel detailsLabel;

	/**
	 * Activate the check for updates dialog
	 */
	public static void checkForUpdates() {
		CheckForUpdatesDialog dialog;
		// In production one dialog is reused across calls; otherwise a new one is built each time.
		if (SelraRex.isProduction) {
			if (INSTANCE == null)
				INSTANCE = new CheckForUpdatesDialog();
			dialog = INSTANCE;
		} else {
			dialog = new CheckForUpdatesDialog();
		}
		// The fetch starts before setVisible because the dialog is modal and setVisible blocks
		// until it is hidden; done() fills the dialog while it is open.
		dialog.fetchUpdateInformation();
		dialog.setLocationRelativeTo(Access.getFrame());
		dialog.setVisible(true);
	}

	/**
	 * Modal and owned by the main frame. The glass pane blocks input while the fetch runs.
	 */
	private CheckForUpdatesDialog() {
		super(Access.getFrame(), true);
		// Build the user interface.
		SwingJavaBuilder.build(this);
		setGlassPane(new DisabledGlassPane());
	}

	/**
	 * Hides the dialog.
	 */
	public void onOk() {
		setVisible(false);
	}

	/**
	 * Start a background process to connect to the server, to fetch version
	 * data which is then shown in the dialog.
	 * 
	 */
	private void fetchUpdateInformation() {
		SwingWorker<String, String> worker = new SwingWorker<String, String>() {
			@Override
			protected String doInBackground() throws Exception {
				// The selrarex.update.url system property points the check at another server.
				URL url = new URL(System.getProperty("selrarex.update.url", "http://downloads.vendor.example/latest"));
				BufferedReader reader = null;

				reader = new BufferedReader(new InputStreamReader(url.openStream()));
				StringBuilder builder = new StringBuilder();
				try {
					String line;
					while ((line = reader.readLine()) != null)
						builder.append(line);
				} finally {
					// If openStream fails, the exception comes before the try, so there is no
					// reader to close.
					reader.close();
				}
				return builder.toString();
			}

			@Override
			protected void done() {
				try {
					String asciiStringForm = get();
					CharacterIterator iterator = new StringCharacterIterator(asciiStringForm);
					int state = 0;
					String majorVerStr = null;
					String minorVerStr = null;
					String suffixVerStr = null;
					String buildSnVerStr = null;
					String buildSfxVerStr = null;
					boolean finishedWithMinor = false;
					boolean finishedWithSuffix = false;
					boolean finishedWithBuildSn = false;
					boolean finishedWithBuildSfx = false;
					for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) {
						if (state == 0) { // getting Major version
							if (Character.isDigit(c)) {
								if (majorVerStr == null) {
									majorVerStr = String.valueOf(c);
								} else {
									majorVerStr += String.valueOf(c);
								}
							} else if (majorVerStr != null) {
								state = 1; // if was getting the major keep
								// whatever was entered as
								// major and initiate fetching
								// minor
							}
						} else { // this is minor version
							if (!finishedWithMinor) { // getting minor
								if (Character.isDigit(c)) {
									if (minorVerStr == null) {
										minorVerStr = String.valueOf(c);
									} else {
										minorVerStr += String.valueOf(c);
									}
								} else if (minorVerStr != null) {
									suffixVerStr = String.valueOf(c);
									finishedWithMinor = true;
								}
							} else { // this is suffix version
								// build suffix version until we get a non-letter
								if (!finishedWithSuffix) {
									if (Character.isLetter(c)) { // this is suffix
										suffixVerStr += String.valueOf(c);
									} else {
										if (suffixVerStr == null) {
											suffixVerStr = "";
										}
										finishedWithSuffix = true;
										// a digit that ends the suffix is the first of the build
										if (Character.isDigit(c)) {
											buildSnVerStr = String.valueOf(c);
										}
									}
								} else {
									if (!finishedWithBuildSn) {
										if (Character.isDigit(c)) {
											if (buildSnVerStr == null) {
												buildSnVerStr = String.valueOf(c);
											} else {
												buildSnVerStr += String.valueOf(c);
											}
										} else {
											if (buildSnVerStr != null)
												finishedWithBuildSn = true;
										}
									} else {
										if (!finishedWithBuildSfx) {
											if (Character.isLetter(c)) {
												if (buildSfxVerStr == null) {
													buildSfxVerStr = String.valueOf(c);
												} else {
													buildSfxVerStr += String.valueOf(c);
												}
											} else {
												if (buildSfxVerStr != null)
													finishedWithBuildSfx = true;
											}
										}
									}
								}
							}
						}
					}
					// If major, minor or build digits are missing, valueOf throws here, and the
					// error is shown as for a failed connection.
					int major = Integer.valueOf(majorVerStr);
					int minor = Integer.valueOf(minorVerStr);
					long buildSn = Long.valueOf(buildSnVerStr);
					boolean updateAvailable = false;
					StringBuilder builder = new StringBuilder("<html><p>&nbsp;</p>");
					// Compares major, then minor, then build; the suffix plays no part. An update
					// is reported only when the server's value is higher at the first level that
					// differs.
					if (Version.getMajorVersion() > major) {
						// current major is greater than the available major
					} else if (Version.getMajorVersion() < major) { // updater's
						// major is
						// greater
						builder.append("<p><b>A major version upgrade is availble:</b></p>");
						updateAvailable = true;
					} else if (Version.getMajorVersion() == major) {
						if (Version.getMinorVersion() > minor) {
							// current minor is greater than the available minor
						} else if (Version.getMinorVersion() < minor) { // updater's
							// minor is
							// greater
							builder.append("<p><b>A minor version upgrade is availble:</b></p>");
							updateAvailable = true;
						} else if (Version.getMinorVersion() == minor) {
							if (Version.getBuildNo() > buildSn) {
								// current build is greater than the updater's
								// build
							} else if (Version.getBuildNo() < buildSn) { // updater's
								// build
								// is
								// greater
								builder.append("<p><b>A new build is availble:</b></p>");
								updateAvailable = true;
							}
						}

					}
					if (!updateAvailable) {
						builder.append("<html><p><b>No updates are available</b></p>");
					}
					builder.append("<p>&nbsp;</p>");
					builder.append("<p><b>Current version:</b> ");
					builder.append(Version.getApplicationVersion());
					builder.append("</p>");
					// Shown as major.minor plus suffix, e.g. "2.5b (build 117)".
					if (updateAvailable) {
						builder.append("<p><b>Available version:</b> ");
						builder.append(majorVerStr);
						builder.append(".");
						builder.append(minorVerStr);
						if (suffixVerStr != null)
							builder.append(suffixVerStr);
						builder.append(" (build ");
						builder.append(buildSnVerStr);
						builder.append(")</p>");
						summaryTextArea.setText("Updates found");
					} else {
						summaryTextArea.setText("No updates found");
					}
					detailsLabel.setText(builder.toString());
					// the dialog grows to the filled texts, so that OK stays in view
					pack();
				} catch (InterruptedException e) {
					log.error(e.getMessage(), e);
				} catch (ExecutionException | NumberFormatException e) {
					((DisabledGlassPane) getGlassPane()).deactivate();
					String msg = "An error occured while checking for updates";
					Throwable cause = e.getCause();
					if (cause != null) {
						// Matches UnknownHostException exactly, not its subclasses; its message
						// holds the host name.
						if (UnknownHostException.class.equals(cause.getClass())) {
							msg += ":\nIP address of '" + cause.getMessage() + "' could not be determined";
						}
					}
					JOptionPane.showMessageDialog(Frame.getFrame(), msg, "Error", JOptionPane.ERROR_MESSAGE);
					// Hiding the modal dialog returns control from setVisible in checkForUpdates.
					onOk();
				} finally {
					((DisabledGlassPane) getGlassPane()).deactivate();
				}
			}
		};
		((DisabledGlassPane) getGlassPane()).activate();
		worker.execute();
	}

	@Override
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		switch (e.getID()) {
		case WindowEvent.WINDOW_CLOSING:
			onOk();
			break;
		default:
		}
	}

	public static void main(String[] args) {

		javax.swing.SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					SwingJavaBuilderInitialiser.initiliaseForDev();
					CheckForUpdatesDialog.checkForUpdates();
				} catch (Exception e) {
					System.err.println(e);
				}
			}
		});
	}

}
