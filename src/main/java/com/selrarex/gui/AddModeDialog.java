package com.selrarex.gui;

import com.selrarex.models.FluidModel;

/**
 * Asks for a mode type and adds a mode of that type to a model.
 */
public class AddModeDialog {

    public static void addModes(FluidModel model) {
    }
}
