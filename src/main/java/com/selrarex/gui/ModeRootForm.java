package com.selrarex.gui;

import com.selrarex.event.FluidModelAction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Card of the Material node: says what the node holds and offers its New action, which acts on
 * the selected node of the models tree.
 */
public class ModeRootForm extends JPanel {

    public ModeRootForm() {
        setLayout(new GridBagLayout());

        JLabel label = new JLabel("<html><b>Material</b><br>The material of a model: its temperature dependence and its modes. Each mode adds its stress to the model's; select a mode or the temperature dependence to edit it.</html>");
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
        add(new JButton(FluidModelAction.MODE_NEW), c);
    }
}
