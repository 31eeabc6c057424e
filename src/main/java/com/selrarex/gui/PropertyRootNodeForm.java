/*
 * Fills the shared root-node card, RootNodeForm, with the Properties node's HTML description and
 * its New action, FluidModelAction.PROPERTY_NEW, and adds nothing of its own.
 */
package com.selrarex.gui;

import com.selrarex.event.FluidModelAction;

/**
 * Card of the Properties node.
 */
public class PropertyRootNodeForm extends RootNodeForm {

    public PropertyRootNodeForm() {
        super("<html><b>Properties</b><br>The properties of a model: the material functions it can compute and draw on the current chart. Select a property to edit its conditions, then Draw it.</html>",
                FluidModelAction.PROPERTY_NEW);
    }
}
