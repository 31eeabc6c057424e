package com.selrarex.gui;

import com.selrarex.models.FluidModel;

import javax.swing.JPanel;

/**
 * Card of a model node: the model's name and a summary of its content.
 */
public class FluidModelNodeForm extends JPanel {

    private FluidModel fluidModel;

    public void setFluidModel(FluidModel fluidModel) {
        this.fluidModel = fluidModel;
    }
}
