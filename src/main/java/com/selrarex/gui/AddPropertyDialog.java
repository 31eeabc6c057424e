package com.selrarex.gui;

import com.selrarex.models.FluidModel;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.util.Access;

import java.awt.Window;

/**
 * Modal dialog choosing a property type among PropertyType.getPropertyTypes() and adding a property of that type to a
 * model.
 */
public class AddPropertyDialog extends TypeChooserDialog {

    public AddPropertyDialog(Window owner, FluidModel fluidModel) {
        super(owner, "Add Property to " + fluidModel.getName(), "Property type", PropertyType.getPropertyTypes(),
                fluidModel);
    }

    @Override
    protected void add(Object type) {
        fluidModel.addProperty(new Property((PropertyType) type, fluidModel));
    }

    /**
     * Shows the dialog for the model; on OK a property of the chosen type is added to it.
     * @return the dialog, closed
     */
    public static AddPropertyDialog getInstance(FluidModel model) {
        AddPropertyDialog dialog = new AddPropertyDialog(Access.getFrame(), model);
        dialog.setVisible(true);
        return dialog;
    }
}
