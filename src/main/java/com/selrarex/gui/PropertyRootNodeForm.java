package com.selrarex.gui;

import com.selrarex.event.FluidModelAction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Card of the Properties node: says what the node holds and offers its New action, which acts on
 * the selected node of the models tree.
 */
public class PropertyRootNodeForm extends JPanel {

    public PropertyRootNodeForm() {
        setLayout(new GridBagLayout());

        JLabel label = new JLabel("<html><b>Properties</b><br>The properties of a model: the material functions it can compute and draw on the current chart. Select a property to edit its conditions, then Draw it.</html>");
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        add(label, c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weighty = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        add(new JButton(FluidModelAction.PROPERTY_NEW), c);
    }
}
