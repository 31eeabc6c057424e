package com.selrarex.gui;

import com.selrarex.models.FluidModel;

import javax.swing.JPanel;

/**
 * Card of the Temperature Dependence node.
 */
public class TemperatureDependenceNodeForm extends JPanel {

    private FluidModel fluidModel;

    public void setFluidModel(FluidModel fluidModel) {
        this.fluidModel = fluidModel;
    }
}
