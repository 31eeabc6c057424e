/*
 * Edits the given Settings object through a modal dialog of three titled sections: delete
 * confirmations, files, and curves and solver. load copies every value from the Settings object
 * into a control; it runs once at start and again after Reset. ok copies every control back
 * through the setters, passes the object to SettingsManager.updateSettings, refreshes the frame's
 * file history menu and closes the dialog. Reset calls resetToDefault on that same Settings object
 * before reloading the controls. Cancel and the window's close box only dispose the dialog.
 */
package com.selrarex.gui;

import com.selrarex.settings.Settings;
import com.selrarex.settings.SettingsManager;
import com.selrarex.util.NameFactory;
import com.selrarex.wrapper.IntegrationMethod;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * File &gt; Settings: shows every setting of the given (editable) Settings. OK stores them with
 * SettingsManager.updateSettings, Reset to defaults puts the default values in the dialog, Cancel
 * closes it and changes nothing.
 */
public class SettingsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * The frame may be null; ok checks it before touching the file history.
     */
    private final Frame frame;
    /**
     * The dialog holds this object itself, not a copy: its setters and resetToDefault change it
     * directly.
     */
    private final Settings settings;

    private final JCheckBox confirmCurveDelete = check("Confirm before deleting a curve", "confirmCurveDelete");
    private final JCheckBox confirmModelDelete = check("Confirm before deleting a model", "confirmModelDelete");
    private final JCheckBox confirmModeDelete = check("Confirm before deleting a mode", "confirmModeDelete");
    private final JCheckBox confirmFittingTaskDelete = check("Confirm before deleting a fitting task", "confirmFittingTaskDelete");
    private final JCheckBox confirmPropertyDelete = check("Confirm before deleting a property", "confirmPropertyDelete");
    private final JCheckBox fileHistoryEnabled = check("List recently used projects in the File menu", "fileHistoryEnabled");
    /**
     * The spinner starts at 4 and allows 1 to 20 in steps of 1; load then replaces 4 with the
     * stored value.
     */
    private final JSpinner maxFileHistory = new JSpinner(new SpinnerNumberModel(4, 1, 20, 1));
    private final JCheckBox compressProjectFile = check("Compress project files", "compressProjectFile");
    private final JCheckBox rheoFileAssociation = check("Open .rheo files with this program", "rheoFileAssociation");
    private final JCheckBox showMarkerOnModelCurves = check("Show markers on model curves", "showMarkerOnModelCurves");
    /**
     * The combo box lists every IntegrationMethod constant; the renderer below changes only how
     * each one is labelled.
     */
    private final JComboBox<IntegrationMethod> integrationMethod = new JComboBox<IntegrationMethod>(IntegrationMethod.values());

    public SettingsDialog(Frame frame, Settings settings) {
        super(frame, "Settings", true);
        this.frame = frame;
        this.settings = settings;
        // Closing the window disposes the dialog without calling ok, just as Cancel does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        maxFileHistory.setName("maxFileHistory");
        integrationMethod.setName("integrationMethod");
        integrationMethod.setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                // Each method is shown by its NameFactory label instead of toString. A null value,
                // as for an empty selection, is shown as an empty string.
                Object label = value == null ? "" : NameFactory.getLabel((IntegrationMethod) value);
                return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
            }
        });
        fileHistoryEnabled.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The spinner is active only while history is on; turning history off keeps its
                // value but greys it out.
                maxFileHistory.setEnabled(fileHistoryEnabled.isSelected());
            }
        });

        // Each section is a one-column grid, so the rows added below stack in the order written.
        JPanel confirmations = section("Confirmations");
        confirmations.add(confirmCurveDelete);
        confirmations.add(confirmModelDelete);
        confirmations.add(confirmModeDelete);
        confirmations.add(confirmFittingTaskDelete);
        confirmations.add(confirmPropertyDelete);

        JPanel files = section("Files");
        files.add(fileHistoryEnabled);
        // The label and spinner share a grid cell through row, so the count sits beside its
        // caption.
        files.add(row(new JLabel("Number of recent projects listed:"), maxFileHistory));
        files.add(compressProjectFile);
        files.add(rheoFileAssociation);

        JPanel computing = section("Curves and solver");
        computing.add(showMarkerOnModelCurves);
        computing.add(row(new JLabel("Integration method:"), integrationMethod));

        // The box layout stacks the three sections vertically at their preferred heights.
        JPanel sections = new JPanel();
        sections.setLayout(new BoxLayout(sections, BoxLayout.Y_AXIS));
        sections.add(confirmations);
        sections.add(files);
        sections.add(computing);

        JButton reset = button("Reset to defaults", "reset");
        reset.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // resetToDefault changes the Settings object before load reads it. OK then stores
                // these defaults, while Cancel leaves them in the object.
                SettingsDialog.this.settings.resetToDefault();
                load();
            }
        });
        JButton ok = button("OK", "ok");
        ok.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });
        JButton cancel = button("Cancel", "cancel");
        cancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(reset);
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(sections, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter anywhere in the dialog acts as OK.
        getRootPane().setDefaultButton(ok);

        // Values are loaded before pack, so the dialog is sized with the final selections in
        // place.
        load();
        pack();
        setLocationRelativeTo(frame);
    }

    /** Shows the values of the settings. */
    private void load() {
        confirmCurveDelete.setSelected(settings.getConfirmCurveDelete());
        confirmModelDelete.setSelected(settings.getConfirmModelDelete());
        confirmModeDelete.setSelected(settings.getConfirmModeDelete());
        confirmFittingTaskDelete.setSelected(settings.getConfirmFittingTaskDelete());
        confirmPropertyDelete.setSelected(settings.getConfirmPropertyDelete());
        fileHistoryEnabled.setSelected(settings.getFileHistoryEnabled());
        // The stored count is shown as is, without being clamped to 1..20 here.
        maxFileHistory.setValue(settings.getMaxFileHistory());
        // setSelected on the check box fires no action event, so the listener above does not run
        // here; the spinner's enabled state is set directly from the setting.
        maxFileHistory.setEnabled(settings.getFileHistoryEnabled());
        compressProjectFile.setSelected(settings.getCompressProjectFile());
        rheoFileAssociation.setSelected(settings.getRheoFileAssociation());
        showMarkerOnModelCurves.setSelected(settings.getShowMarkerOnModelCurves());
        integrationMethod.setSelectedItem(settings.getIntegrationMethod());
    }

    /** Stores the values shown and makes them the program's settings. */
    private void ok() {
        settings.setConfirmCurveDelete(confirmCurveDelete.isSelected());
        settings.setConfirmModelDelete(confirmModelDelete.isSelected());
        settings.setConfirmModeDelete(confirmModeDelete.isSelected());
        settings.setConfirmFittingTaskDelete(confirmFittingTaskDelete.isSelected());
        settings.setConfirmPropertyDelete(confirmPropertyDelete.isSelected());
        settings.setFileHistoryEnabled(fileHistoryEnabled.isSelected());
        // The spinner's value is read through Number, so any numeric type it holds becomes an int.
        settings.setMaxFileHistory(((Number) maxFileHistory.getValue()).intValue());
        settings.setCompressProjectFile(compressProjectFile.isSelected());
        settings.setRheoFileAssociation(rheoFileAssociation.isSelected());
        settings.setShowMarkerOnModelCurves(showMarkerOnModelCurves.isSelected());
        // The combo box holds only IntegrationMethod constants, so the cast always succeeds.
        settings.setIntegrationMethod((IntegrationMethod) integrationMethod.getSelectedItem());
        // Every setter has run before this call, so updateSettings receives the complete set of
        // new values.
        SettingsManager.updateSettings(settings);
        // The File menu follows the new history settings at once.
        if (frame != null && frame.getFileHistory() != null) {
            // The history entries are saved, and then the File menu is rebuilt from them under the
            // new settings.
            frame.getFileHistory().saveHistoryEntries();
            frame.getFileHistory().initFileMenuHistory();
        }
        dispose();
    }

    private static JCheckBox check(String text, String name) {
        JCheckBox box = new JCheckBox(text);
        box.setName(name);
        return box;
    }

    private static JButton button(String text, String name) {
        JButton button = new JButton(text);
        button.setName(name);
        return button;
    }

    private static JPanel section(String title) {
        // Zero rows with one column lets a section hold any number of children, one per row, each
        // of equal height.
        JPanel panel = new JPanel(new GridLayout(0, 1));
        panel.setBorder(BorderFactory.createTitledBorder(title));
        return panel;
    }

    private static JPanel row(Component label, Component field) {
        // A 4-pixel gap separates label and field; the zero vertical gap keeps the row as tall as
        // a check box row.
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        panel.add(label);
        panel.add(field);
        return panel;
    }
}
