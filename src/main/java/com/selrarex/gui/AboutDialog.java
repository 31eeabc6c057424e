/*
 * Builds the About dialog's text once, in the constructor, as HTML in a single label, from Version
 * and from the license that LicenseManager holds. Nothing updates later, so a license change shows
 * only in a dialog opened afterwards.
 */
package com.selrarex.gui;

import com.selrarex.common.Version;
import com.selrarex.licensing.License;
import com.selrarex.licensing.LicenseManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Help > About: name and version of the program and the license it runs under.
 */
public class AboutDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	private final JLabel textLabel = new JLabel();

	public AboutDialog(Frame parent, boolean modal) {
		super(parent, modal);
		setTitle("About " + Version.getApplicationName());

		License license = LicenseManager.getInstance().getLicense();
		// A JLabel renders text that starts with "<html>" as HTML, which gives the heading and the
		// bold captions.
		StringBuilder text = new StringBuilder("<html><h2>").append(Version.getApplicationName()).append("</h2>");
		text.append("<p><b>Version:</b> ").append(Version.getApplicationVersion()).append("</p>");
		text.append("<p><b>License:</b> ").append(license.getType()).append("</p>");
		// A demo license shows only its type; any other license also shows its holder, its company
		// and its expiry.
		if (!LicenseManager.getInstance().isDemoLicense()) {
			text.append("<p><b>Licensed to:</b> ").append(license.getName()).append(", ")
					.append(license.getCompanyName()).append("</p>");
			text.append("<p><b>Expires:</b> ").append(license.getExpirationDateString()).append("</p>");
		}
		textLabel.setText(text.append("</html>").toString());
		textLabel.setBorder(BorderFactory.createEmptyBorder(10, 20, 10, 20));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		// Enter presses OK, which disposes the dialog.
		getRootPane().setDefaultButton(okButton);

		getContentPane().add(textLabel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// The dialog is sized first, because centring on the parent needs the final size.
		pack();
		setLocationRelativeTo(parent);
	}
}
