/*
 * Offers a list of types in an application-modal dialog and, on OK, closes it and passes the
 * selected type to the subclass's add. Cancel only closes it. The constructor lays out the label,
 * combo box and buttons and packs the dialog; it does not show the dialog.
 */
package com.selrarex.gui;

import com.selrarex.models.FluidModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog choosing a type in a list and, on OK, adding something of that type to a model
 * (AddModeDialog, AddPropertyDialog).
 */
public abstract class TypeChooserDialog extends JDialog {

    protected FluidModel fluidModel;
    /**
     * The fields are package-private, so classes in this package can reach the combo box and
     * buttons.
     */
    JComboBox typeComboBox;
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    protected TypeChooserDialog(Window owner, String title, String typeLabel, Object[] types, FluidModel fluidModel) {
        super(owner, title, ModalityType.APPLICATION_MODAL);
        this.fluidModel = fluidModel;
        // A combo box built from an array starts with its first element selected, so OK with no
        // choice made adds types[0]; an empty array gives null and adds nothing.
        typeComboBox = new JComboBox(types);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel(typeLabel), c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(typeComboBox, c);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is closed before the type is added.
                dispose();
                Object type = typeComboBox.getSelectedItem();
                if (type != null) {
                    // type is declared as Object, so this call binds to the abstract add(Object),
                    // not to Container.add(Component).
                    add(type);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.anchor = GridBagConstraints.EAST;
        // The weighted OK cell takes the spare width and pushes OK right, against Cancel in column
        // 2, under the combo box's two columns.
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(okButton, c);
        c.gridx = 2;
        c.weightx = 0;
        panel.add(cancelButton, c);

        setContentPane(panel);
        // Enter in the dialog acts as OK.
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Adds something of the chosen type to the model.
     */
    protected abstract void add(Object type);
}
