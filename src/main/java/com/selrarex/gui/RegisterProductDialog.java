/*
 * Builds a form of labelled rows whose fields mirror a License: name, company, email, expiration
 * date, product, type, and the key, which is kept as the license's signature. The constructor
 * shows the license LicenseManager holds. Load License File only copies a file's license into the
 * fields. Register builds a new License from whatever the fields then hold, checks it with
 * LicenseManager.isValid, and only then saves it and passes it to LicenseManager.initialise. Every
 * outcome is reported in one message label, red after a Beep for errors and blue otherwise, and
 * the dialog is packed again each time.
 */
package com.selrarex.gui;

import com.selrarex.licensing.License;
import com.selrarex.licensing.LicenseManager;
import com.selrarex.licensing.LicenseUtil;
import com.selrarex.util.Beep;
import com.selrarex.util.FileChooser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Help > Registration: shows the current license and registers a new one, typed in or loaded from
 * a license file. A license is saved only when its signature verifies.
 */
public class RegisterProductDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Used only to record why a license file could not be read; the user sees a shorter message.
	 */
	private static Logger log = Logger.getLogger(RegisterProductDialog.class);

	/**
	 * The text fields are built by the static field helper in their initializers, so they exist
	 * before the constructor lays out the rows.
	 */
	private final JTextField nameField = field("name");
	private final JTextField companyField = field("company");
	private final JTextField emailField = field("email");
	private final JTextField expirationField = field("expiration");
	private final JTextField productField = field("product");
	/**
	 * The combo box lists every LicenseType constant; register stores the selected constant's
	 * name() in the new License.
	 */
	private final JComboBox<License.LicenseType> typeBox = new JComboBox<License.LicenseType>(
			License.LicenseType.values());
	/**
	 * The key area wraps lines, so a long signature stays within the dialog's width instead of
	 * scrolling sideways.
	 */
	private final JTextArea keyArea = new JTextArea(4, 30);
	private final JLabel currentLabel = new JLabel();
	private final JLabel messageLabel = new JLabel(" ");

	public RegisterProductDialog(Frame parent, boolean modal) {
		super(parent, "Registration", modal);
		typeBox.setName("type");
		keyArea.setName("key");
		keyArea.setLineWrap(true);
		messageLabel.setName("message");
		messageLabel.setForeground(Color.RED);

		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		// row is incremented after each addRow, so the rows appear top to bottom in the order
		// written, from 0 to 8.
		int row = 0;
		addRow(form, row++, "Current license:", currentLabel);
		addRow(form, row++, "Name:", nameField);
		addRow(form, row++, "Company:", companyField);
		addRow(form, row++, "Email:", emailField);
		addRow(form, row++, "Expiration date (yyyy-mm-dd):", expirationField);
		addRow(form, row++, "Product:", productField);
		addRow(form, row++, "License type:", typeBox);
		addRow(form, row++, "License key:", new JScrollPane(keyArea));
		// An empty label in the left column keeps the message aligned under the fields; its text
		// starts as a blank so the row already has a line's height.
		addRow(form, row++, "", messageLabel);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button("Load License File...", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null file means the chooser was dismissed, and then the fields are left as
				// they are.
				File file = FileChooser.getFile(FileChooser.LICENSE, "Open", "Open License File", false);
				if (file != null)
					loadLicenseFile(file);
			}
		}));
		buttons.add(button("Register", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				register();
			}
		}));
		buttons.add(button("Close", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}));

		getContentPane().add(form, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The fields are filled before pack, so the dialog is sized to the current license's text.
		showLicense(LicenseManager.getInstance().getLicense());
		pack();
		setLocationRelativeTo(parent);
	}

	private static JTextField field(String name) {
		JTextField field = new JTextField(25);
		field.setName(name);
		return field;
	}

	private static JButton button(String text, ActionListener listener) {
		JButton button = new JButton(text);
		button.addActionListener(listener);
		return button;
	}

	/**
	 * The label takes the first column at its natural width. The component goes in column 1 and
	 * takes all the extra width (weightx 1, horizontal fill). The same constraints object is
	 * reused, so both cells share the 2-pixel insets and the west anchor.
	 */
	private static void addRow(JPanel panel, int row, String label, JComponent component) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.WEST;
		panel.add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(component, c);
	}

	/** Shows the license in force; the fields are filled unless it is the demo license. */
	private void showLicense(License license) {
		currentLabel.setText(license.getType().toString());
		// For the demo license only the type is shown and the fields stay empty, ready to be typed
		// in.
		if (!LicenseManager.getInstance().isDemoLicense())
			fill(license);
	}

	private void fill(License license) {
		nameField.setText(license.getName());
		companyField.setText(license.getCompanyName());
		emailField.setText(license.getEmail());
		expirationField.setText(license.getExpirationDateString());
		productField.setText(license.getProduct());
		typeBox.setSelectedItem(license.getType());
		keyArea.setText(license.getSignature());
	}

	/**
	 * Fills the fields from a license file; Register then verifies it.
	 */
	public void loadLicenseFile(File file) {
		try {
			License license = LicenseUtil.readLicenseFromXMLFile(file.getPath());
			// A file that parses but holds no license is turned into an exception, so it is
			// reported by the same catch as a read failure.
			if (license == null)
				throw new IllegalArgumentException("no license in the file");
			fill(license);
			showMessage("License loaded from " + file.getName() + ": press Register");
		} catch (Exception e) {
			log.warn("Could not read license file " + file + ": " + e.getMessage());
			showError("Could not read a license from " + file.getName());
		}
	}

	/**
	 * Registers the license in the fields when its signature verifies: saves it in the
	 * preferences and makes it the license in force.
	 */
	private void register() {
		// The license type is not among these values, because the combo box always supplies one.
		// The key area is checked along with the text fields.
		String[] values = { nameField.getText(), companyField.getText(), emailField.getText(),
				expirationField.getText(), productField.getText(), keyArea.getText() };
		for (String value : values) {
			// A value made only of spaces counts as empty; the first empty value stops
			// registration with one message.
			if (value == null || value.trim().length() == 0) {
				showError("Please fill in all fields and the license key.");
				return;
			}
		}
		Date expirationDate;
		try {
			// Parsing happens after the empty check, so this message appears only for a date that
			// is present but not in the yyyy-mm-dd form.
			expirationDate = License.parseDate(expirationField.getText());
		} catch (ParseException e) {
			showError("The expiration date must be written yyyy-mm-dd.");
			return;
		}
		// Every text value is trimmed, so stray spaces around pasted values do not enter the
		// license or its verification.
		License license = new License(nameField.getText().trim(), companyField.getText().trim(),
				emailField.getText().trim(), expirationDate, productField.getText().trim(),
				((License.LicenseType) typeBox.getSelectedItem()).name());
		license.setSignature(keyArea.getText().trim());
		// Nothing is saved or put in force until this check passes, so an invalid key leaves the
		// stored license and the license in force unchanged.
		if (!LicenseManager.isValid(license)) {
			showError("The license is not valid; it was not registered.");
			return;
		}
		LicenseUtil.saveLicense(license);
		LicenseManager.initialise(license);
		// Only the current-license label is refreshed; the fields already hold the registered
		// values.
		currentLabel.setText(license.getType().toString());
		showMessage("Thank you for registering.");
	}

	private void showError(String text) {
		new Beep();
		setMessage(Color.RED, text);
	}

	private void showMessage(String text) {
		setMessage(Color.BLUE, text);
	}

	/** Sets the message and lays the dialog out again, so a longer one shows whole. */
	private void setMessage(Color color, String text) {
		messageLabel.setForeground(color);
		messageLabel.setText(text);
		// pack resizes the dialog to the new message's length after every message, whether an
		// error or a notice.
		pack();
	}
}
