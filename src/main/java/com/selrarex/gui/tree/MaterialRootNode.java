/*
 * Groups a model's material data under a node labelled "Material". The temperature dependence node
 * is created as its first child, and mode nodes are appended after it as the owning FluidModelNode
 * reports inserted modes. Copy methods build copies of modes or of the temperature dependence into
 * this node's model. Adding a mode is limited under a demo licence.
 */
package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.AddModeDialog;
import com.selrarex.gui.ImageCreator;
import com.selrarex.gui.ModelMenus;
import com.selrarex.licensing.License;
import com.selrarex.licensing.LicenseManager;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.util.Access;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class MaterialRootNode extends AbstractTreeNode {

	/**
	 * Always the first child; copyAsChild reads this field on another instance to copy its
	 * temperature dependence.
	 */
	private TemperatureDependenceNode m_temperatureDependenceNode = null;

	public MaterialRootNode(ModelsTreeForm treeForm, FluidModel model)
	{
		super(treeForm, "Material");
		this.m_temperatureDependenceNode = new TemperatureDependenceNode(this.treeForm, model);
		// The child count is 0 here, so the temperature dependence node sits at index 0, ahead of
		// every mode.
		this.treeForm.m_treeModel.insertNodeInto(this.m_temperatureDependenceNode, this, this.getChildCount());

		//supply an icon
		Color textColor = Color.BLUE;
		ImageIcon icon = ImageCreator.getSingleLetterIcon('M', true, textColor);
		this.setLeafIcon(icon);
		this.setOpenIcon(icon);
		this.setClosedIcon(icon);
	}

	public void addMode(Mode mode)
	{
		// Called from FluidModelNode.fluidModelChanged for inserted modes; each new node is
		// appended after the existing children.
		ModeNode node = new ModeNode(treeForm,mode);
		treeForm.m_treeModel.insertNodeInto(node, this, this.getChildCount());
	}

	public void performAction(FluidModelAction action) {
		if (action == FluidModelAction.MODE_NEW) {
			FluidModelNode modelNode = (FluidModelNode)this.getParent();
			// A demo licence caps a model at one mode: with one mode present, the message is shown
			// and no dialog opens; with none, the add dialog runs.
			if (LicenseManager.getInstance().isDemoLicense()
					&& modelNode.getFluidModel().getModes().size() >= 1) {

				String msg = "Only one mode can be added to a model with a " +
					License.LicenseType.DEMO.toString();
				JOptionPane.showMessageDialog(Access.getFrame(), msg);
			} else {
				AddModeDialog.addModes(modelNode.getFluidModel());
			}
		}
	}

	public void selectedAction()
	{
		//override of the method from AbstractTreeNode
		CardLayout cl = (CardLayout)(treeForm.propertyPanel.getLayout());
		// Shows the shared mode-root card that ModelsTreeForm registers at start-up.
		cl.show(treeForm.propertyPanel, "ModeRootCard");
	}


	protected JPopupMenu getPopupMenu()
	{
		return ModelMenus.get(2);
	}

	public void delete()
	{
		while(this.getChildCount()>0)
		{
			AbstractTreeNode node = (AbstractTreeNode)this.getFirstChild();
			node.delete();
		}
		treeForm.m_treeModel.removeNodeFromParent(this);
	}

	public void copyAsChild(MaterialRootNode node)
	{
		// Temperature dependence is copied only from another model's material node; within one
		// model only the modes are duplicated.
		if(this.getFluidModelNode() != node.getFluidModelNode())
		{
			this.copyAsChild(node.m_temperatureDependenceNode);
		}
		
		FluidModel model = this.getFluidModelNode().getFluidModel();
		FluidModel modelToBeCopiedFrom = node.getFluidModelNode().getFluidModel();
		// Iterating a list taken up front bounds the loop by the source's mode count at the start,
		// even when source and target are the same model.
		ArrayList<Mode> modes = new ArrayList<Mode>(modelToBeCopiedFrom.getModes());
		for(Mode mode : modes)
		{
			Mode modeCopy = new Mode(mode,model);
			if(log.isDebugEnabled())
			{
				log.debug("Copied "+modeCopy);
			}
		}
	}

	public void copyAsChild(ModeNode node)
	{
		FluidModel model = this.getFluidModelNode().getFluidModel();
		Mode mode = node.getMode();
		Mode modeCopy = new Mode(mode,model);

		if(log.isDebugEnabled())
		{
			log.debug("Copied "+modeCopy);
		}
	}

	public void copyAsChild(TemperatureDependenceNode node)
	{
		// A temperature dependence node under this root belongs to this model, so the copy would
		// have it as both source and target.
		if(node.getParent() == this)
		{
			log.info("Temperature depence can only be copied on a different model");
			return;
		}
		// The source model is found two levels up, so the pasted node must sit under a material
		// root under a model node.
		FluidModel fromModel = ((FluidModelNode)(node.getParent().getParent())).getFluidModel();
		FluidModel toModel = ((FluidModelNode)this.getParent()).getFluidModel();
		// set the temperature dependence of fromModel on toModel
		toModel.setTemperatureDependence(fromModel.getTemperatureDependence());
		// now copy the fitting info
		toModel.getTemperatureDependence().copyFittingInfo(fromModel, toModel);
		// set it again so the tree updates
		toModel.setTemperatureDependence(toModel.getTemperatureDependence());

		if(log.isDebugEnabled())
		{
			log.debug("Copied "+fromModel.getTemperatureDependence());
		}
	}

	public FluidModelNode getFluidModelNode()
	{
		//return an instance of fluid model node
		return (FluidModelNode)this.getParent();
	}
}
