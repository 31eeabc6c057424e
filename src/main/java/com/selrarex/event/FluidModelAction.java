package com.selrarex.event;

import com.selrarex.gui.Frame;
import com.selrarex.gui.tree.ModelsTreeForm;
import com.selrarex.models.FluidModel;
import com.selrarex.util.Access;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/** Swing Actions acting on the models tree. Each one is performed by the node selected in the
 * models tree (see the performAction of the nodes in com.selrarex.gui.tree), except
 * FLUIDMODEL_NEW, which asks a name and creates a new fluid model.
 */
public class FluidModelAction extends BaseAction
{
	private static Logger log = Logger.getLogger(FluidModelAction.class);

	public final static FluidModelAction FLUIDMODEL_NEW =
		new FluidModelAction("New Model...", "NewFluidModel24", "Create a new model");
	public final static FluidModelAction FLUIDMODEL_DELETE =
		new FluidModelAction("Delete Model", null, "Delete the selected model");
	public final static FluidModelAction MODE_NEW =
		new FluidModelAction("Add Mode...", null, "Add a mode to the model");
	public final static FluidModelAction MODE_EDIT =
		new FluidModelAction("Edit Mode...", null, "Edit the parameters of the selected mode");
	public final static FluidModelAction MODE_DELETE =
		new FluidModelAction("Delete Mode", null, "Delete the selected mode");
	public final static FluidModelAction PROPERTY_NEW =
		new FluidModelAction("Add Property...", null, "Add a property to the model");
	public final static FluidModelAction PROPERTY_DRAW =
		new FluidModelAction("Draw", null, "Solve the selected property and draw it on the current chart");
	public final static FluidModelAction PROPERTY_EDIT =
		new FluidModelAction("Edit Property...", null, "Edit the parameters of the selected property");
	public final static FluidModelAction PROPERTY_DELETE =
		new FluidModelAction("Delete Property", null, "Delete the selected property");
	public final static FluidModelAction FITTING_NEW =
		new FluidModelAction("New Fitting...", null, "Add a fitting task to the model");
	public final static FluidModelAction FITTING_RUN =
		new FluidModelAction("Run Fitting", null, "Run the selected fitting task");
	public final static FluidModelAction FITTING_TASK_DELETE =
		new FluidModelAction("Delete Fitting", null, "Delete the selected fitting task");

	private FluidModelAction(String inText, String inImage, String inToolTip)
	{
		super(inText, inImage, inToolTip);
	}

	/**Performs the action on the selected node of the models tree, or for FLUIDMODEL_NEW asks the
	 * name of a new model
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent inEvent)
	{
		log.debug("Fluid model action " + getValue(NAME));
		if (this == FLUIDMODEL_NEW)
		{
			// Cancel gives null, which creates nothing.
			String name = JOptionPane.showInputDialog(Access.getFrame(),
				"Model name:", "New Model", JOptionPane.QUESTION_MESSAGE);
			createFluidModel(name);
		}
		else
		{
			ModelsTreeForm treeForm = Frame.getModelsTreeForm();
			if (treeForm != null)
			{
				treeForm.performActionOnSelectedNode(this);
			}
		}
	}

	/**
	 * Creates a fluid model of the given name, trimmed; its creation event puts it in the models
	 * tree. A null or blank name creates nothing.
	 * @return the new model, or null
	 */
	static FluidModel createFluidModel(String inName)
	{
		if (inName == null || inName.trim().length() == 0)
		{
			return null;
		}
		return new FluidModel(inName.trim());
	}
}
