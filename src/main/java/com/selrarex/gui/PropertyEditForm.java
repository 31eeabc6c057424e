package com.selrarex.gui;

import com.selrarex.models.Property;

import javax.swing.JPanel;

/**
 * Edits the parameters of one property.
 */
public class PropertyEditForm extends JPanel {

    private Property property;

    public PropertyEditForm(Property property) {
        this.property = property;
    }

    public Property getProperty() {
        return property;
    }

    public void updateParameters(boolean notify) {
    }
}
