package com.selrarex.gui;

import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.util.Access;

import java.awt.Window;

/**
 * Modal dialog choosing a mode type among ModeType.getModeTypes() and adding a mode of that type to a
 * model.
 */
public class AddModeDialog extends TypeChooserDialog {

    public AddModeDialog(Window owner, FluidModel fluidModel) {
        super(owner, "Add Mode to " + fluidModel.getName(), "Mode type", ModeType.getModeTypes(), fluidModel);
    }

    @Override
    protected void add(Object type) {
        new Mode((ModeType) type, fluidModel);
    }

    /**
     * Shows the dialog for the model; on OK a mode of the chosen type is added to it.
     */
    public static void addModes(FluidModel model) {
        AddModeDialog dialog = new AddModeDialog(Access.getFrame(), model);
        dialog.setVisible(true);
    }
}
