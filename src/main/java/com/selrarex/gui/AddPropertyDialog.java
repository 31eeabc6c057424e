package com.selrarex.gui;

import com.selrarex.models.FluidModel;

/**
 * Asks for a property type and adds a property of that type to a model.
 */
public class AddPropertyDialog {

    public static AddPropertyDialog getInstance(FluidModel model) {
        return null;
    }
}
