/*
 * Shows a modal Yes/No question with a check box and reports the answer along with the box's final
 * state. confirmDelete uses it for deletions. The box starts from the stored confirmation setting
 * for the chosen kind of item, and a changed box is written back and saved only when the user
 * answers Yes.
 */
package com.selrarex.gui;

import com.selrarex.settings.Settings;
import com.selrarex.settings.SettingsManager;
import com.selrarex.util.Access;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ConfirmWithCheckboxDialog {

	/**
	 * Tracks the check box while the dialog is open; after confirm returns, it holds the box's
	 * final state.
	 */
	private boolean optionChecked;

	public boolean isOptionChecked() {
		return optionChecked;
	}

	/**
	 * Each constant maps one kind of deletable item to its own confirmation flag in Settings, read
	 * and written through the two abstract methods.
	 */
	public enum ConfirmationType {
		Curve {
			@Override
			public boolean getFromSettings(Settings settings) {
				return settings.getConfirmCurveDelete();
			}

			@Override
			public void updateSettings(boolean confirm, Settings settings) {
				settings.setConfirmCurveDelete(confirm);
			}
		},
		FittingTask {
			@Override
			public boolean getFromSettings(Settings settings) {
				return settings.getConfirmFittingTaskDelete();
			}

			@Override
			public void updateSettings(boolean confirm, Settings settings) {
				settings.setConfirmFittingTaskDelete(confirm);
			}
		},
		Mode {
			@Override
			public boolean getFromSettings(Settings settings) {
				return settings.getConfirmModeDelete();
			}

			@Override
			public void updateSettings(boolean confirm, Settings settings) {
				settings.setConfirmModeDelete(confirm);
			}
		},
		Property {
			@Override
			public boolean getFromSettings(Settings settings) {
				return settings.getConfirmPropertyDelete();
			}

			@Override
			public void updateSettings(boolean confirm, Settings settings) {
				settings.setConfirmPropertyDelete(confirm);
			}
		},
		Model {

			@Override
			public boolean getFromSettings(Settings settings) {
				return settings.getConfirmModelDelete();
			}

			@Override
			public void updateSettings(boolean confirm, Settings settings) {
				settings.setConfirmModelDelete(confirm);
			}
		};
		public abstract boolean getFromSettings(Settings settings);

		public abstract void updateSettings(boolean confirm, Settings settings);
	}

	public static boolean confirmDelete(ConfirmationType toBeDeleted, String title, String message) {
		ConfirmWithCheckboxDialog dlg = new ConfirmWithCheckboxDialog();
		Settings settings = SettingsManager.getInstance();
		boolean originalOptionChecked = toBeDeleted.getFromSettings(settings);
		boolean result = dlg.confirm(title, message, "Always ask confirmation before deleting?", originalOptionChecked);
		// A No answer or an unchanged box leaves the settings alone. For example, with the flag
		// true, unticking and clicking Yes stores false and saves, while unticking and clicking No
		// keeps true.
		if (result && (dlg.isOptionChecked() != originalOptionChecked)) {
			toBeDeleted.updateSettings(dlg.isOptionChecked(), settings);
			SettingsManager.updateSettings();
		}
		return result;
	}

	public boolean confirm(String title, String message, String checkBoxMessage, boolean originalOptionChecked) {
		// The field is seeded before the listener exists, so it is correct even when setSelected
		// below fires no event.
		optionChecked = originalOptionChecked;
		JOptionPane optPane = new JOptionPane();
		optPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
		optPane.setOptionType(JOptionPane.YES_NO_OPTION);
		optPane.setMessage(message);
		JCheckBox cb = new JCheckBox();
		cb.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					optionChecked = false;
				} else {
					optionChecked = true;
				}
			}
		});
		// This is called after the listener is attached, so a true start selects the box and the
		// listener sets the field to true again.
		cb.setSelected(optionChecked);
		cb.setAlignmentX(Component.RIGHT_ALIGNMENT);
		cb.setText(checkBoxMessage);
		// Added straight to the option pane, the box is shown in the same dialog as the question.
		optPane.add(cb);
		JDialog dialog = optPane.createDialog(Access.getFrame(), title);
		// The dialog is modal, so this call returns only after the user answers or closes it.
		dialog.setVisible(true);
		Object result = optPane.getValue();
		// A null value, as when the dialog closes with no button chosen, counts as No.
		if (result == null)
			return false;
		// Only YES_OPTION gives true; No and every other value give false.
		switch (((Integer) result).intValue()) {
		case JOptionPane.YES_OPTION:
			return true;
		case JOptionPane.CANCEL_OPTION:
			return false;
		default:
			return false;
		}
	}

	public static void main(String[] args) {
		try {
			// The demo tries the system look and feel first.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
			// keep the default look and feel
		}
		ConfirmWithCheckboxDialog dlg = new ConfirmWithCheckboxDialog();
		boolean result = dlg.confirm("Delete", "Really Delete", "Always confirm", true);
		System.out.println("Answer: " + result + " Option is selected: " + dlg.optionChecked);
		System.exit(0);
	}
}
