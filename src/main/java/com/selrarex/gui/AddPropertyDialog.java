package com.selrarex.gui;

import com.selrarex.models.FluidModel;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.util.Access;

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
 * Modal dialog choosing a property type among PropertyType.getPropertyTypes() and adding a property of that type to a
 * model.
 */
public class AddPropertyDialog extends JDialog {

    private FluidModel fluidModel;
    JComboBox typeComboBox = new JComboBox(PropertyType.getPropertyTypes());
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");

    public AddPropertyDialog(Window owner, FluidModel fluidModel) {
        super(owner, "Add Property to " + fluidModel.getName(), ModalityType.APPLICATION_MODAL);
        this.fluidModel = fluidModel;

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(new JLabel("Property type"), c);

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
                dispose();
                PropertyType type = (PropertyType) typeComboBox.getSelectedItem();
                if (type != null) {
                    fluidModel.addProperty(new Property(type, fluidModel));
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
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(okButton, c);
        c.gridx = 2;
        c.weightx = 0;
        panel.add(cancelButton, c);

        setContentPane(panel);
        getRootPane().setDefaultButton(okButton);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Shows the dialog for the model; on OK a property of the chosen type is added to it.
     * @return the dialog, closed
     */
    public static AddPropertyDialog getInstance(FluidModel model) {
        AddPropertyDialog dialog = new AddPropertyDialog(Access.getFrame(), model);
        dialog.setVisible(true);
        return dialog;
    }
}
