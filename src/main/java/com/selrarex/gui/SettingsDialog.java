package com.selrarex.gui;

import com.selrarex.settings.Settings;

import javax.swing.JDialog;

public class SettingsDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    public SettingsDialog(Frame frame, Settings settings) {
        super(frame, "Settings", true);
    }
}
