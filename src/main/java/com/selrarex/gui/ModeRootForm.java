/*
 * Card of the Material node; it passes a fixed HTML description and the MODE_NEW action to the
 * RootNodeForm constructor.
 */
package com.selrarex.gui;

import com.selrarex.event.FluidModelAction;

/**
 * Card of the Material node.
 */
public class ModeRootForm extends RootNodeForm {

    public ModeRootForm() {
        super("<html><b>Material</b><br>The material of a model: its temperature dependence and its modes. Each mode adds its stress to the model's; select a mode or the temperature dependence to edit it.</html>",
                FluidModelAction.MODE_NEW);
    }
}
