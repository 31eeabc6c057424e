package com.selrarex.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar at the bottom of the frame: two messages, the first one stretching.
 */
public class StatusBar extends JPanel {

    private JLabel label1 = new JLabel(" ");
    private JLabel label2 = new JLabel(" ");

    public StatusBar() {
        setLayout(new GridBagLayout());
        label1.setBorder(BorderFactory.createEtchedBorder());
        label2.setBorder(BorderFactory.createEtchedBorder());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(1, 0, 1, 2);
        c.weightx = 1.0;
        add(label1, c);
        c.weightx = 0.0;
        c.insets = new Insets(1, 0, 1, 0);
        add(label2, c);
    }

    // an empty label has no height: a blank keeps the bar one line high
    public void setLabel1(String status) {
        label1.setText(status == null || status.isEmpty() ? " " : status);
    }

    public void setLabel2(String status) {
        label2.setText(status == null || status.isEmpty() ? " " : status);
    }
}
