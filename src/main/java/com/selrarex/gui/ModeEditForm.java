package com.selrarex.gui;

import com.selrarex.models.Mode;

import javax.swing.JPanel;

/**
 * Edits the material parameters of one mode.
 */
public class ModeEditForm extends JPanel {

    private Mode mode;

    public ModeEditForm(Mode mode) {
        this.mode = mode;
    }

    public void updateParameters(boolean notify) {
    }
}
