package com.selrarex.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Card of a node that holds others (Material, Properties, Fittings): says what the node holds
 * and offers its New action, which acts on the selected node of the models tree.
 */
public class RootNodeForm extends JPanel {

    public RootNodeForm(String html, Action newAction) {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // the label takes the card's width, and the button stays at the top left under it
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        add(new JLabel(html), c);

        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weighty = 1.0;
        c.insets = new Insets(5, 5, 5, 5);
        add(new JButton(newAction), c);
    }
}
