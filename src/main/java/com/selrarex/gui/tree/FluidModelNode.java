/*
 * Represents one fluid model in the models tree. Construction builds the material, property and
 * fitting root nodes as children and registers a form card for the model in the tree's property
 * panel. As the model's change listener, it turns inserted modes, properties and fitting tasks
 * into child nodes under the matching root. Pastes are routed by the pasted node's type to the
 * root node that copies it. Deletion tears down the children first, then this node and its card.
 */
package com.selrarex.gui.tree;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelAction;
import com.selrarex.event.FluidModelChangeEvent;
import com.selrarex.event.FluidModelChangeListener;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.ConfirmWithCheckboxDialog;
import com.selrarex.gui.FluidModelNodeForm;
import com.selrarex.gui.ModelMenus;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.Property;
import com.selrarex.settings.SettingsManager;

import java.awt.CardLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * FluidModel node is the parent of a model and the children related to it
 * - material (modes)
 * - properties
 * - fittings
 * displays the properties of a model
 */
public class FluidModelNode extends AbstractTreeNode implements FluidModelChangeListener {
	private PropertyRootNode propertyRootNode;
	private MaterialRootNode materialRootNode;
	private FittingRootNode fittingRootNode;
	/**
	 * Card shown in the tree's property panel for this model; delete sets it to null, so rename
	 * must not run after delete.
	 */
	private FluidModelNodeForm fluidModelNodeForm;
	
	private FluidModel fluidModel;

	public FluidModelNode(ModelsTreeForm tree, FluidModel fluidModel)
	{
		super(tree,fluidModel);
		this.fluidModel = fluidModel;
		propertyRootNode = new PropertyRootNode(tree, "Properties");
		materialRootNode = new MaterialRootNode(tree, fluidModel);
		fittingRootNode = new FittingRootNode(tree, "Fittings");

		//Here, we make sure that the order of building the nodes is the one we want to see
		tree.m_treeModel.insertNodeInto(materialRootNode, this, this.getChildCount());
		// Each insert appends at the current child count, which is 1 after the material root, so
		// properties land at index 1 and fittings at 2.
		tree.m_treeModel.insertNodeInto(propertyRootNode, this, this.getChildCount());
		tree.m_treeModel.insertNodeInto(fittingRootNode, this, this.getChildCount());

		ImageIcon icon = SelraRex.getIconFromResources("FluidModelSmallIcon");
		// One icon for the leaf, open and closed states keeps the node's look the same whether it
		// has children or is expanded.
		this.setLeafIcon(icon);
		this.setOpenIcon(icon);
		this.setClosedIcon(icon);
		
		fluidModelNodeForm = new FluidModelNodeForm();
		fluidModelNodeForm.setFluidModel(fluidModel);
		// The form is added as a card under this node's name, the key the property panel's
		// CardLayout shows it by.
		tree.propertyPanel.add(fluidModelNodeForm, name);
                
	}

    /**
     * Event types other than the three handled are ignored, and each event's source is cast to the
     * type its event type implies.
     */
    public void fluidModelChanged(FluidModelChangeEvent e) {
        // event types: 3 = mode inserted, 5 = property inserted, 7 = fitting task inserted
        if (e.getType() == 3) {
            Mode m = (Mode)e.getSource();
            materialRootNode.addMode(m);
        } else if (e.getType() == 5) {
            Property p = (Property)e.getSource();
            propertyRootNode.addProperty(p);
        } else if (e.getType() == 7) {
            FittingTask ft = (FittingTask)e.getSource();
            this.fittingRootNode.addFitting(ft);
        }
    }

	public FluidModel getFluidModel(){
		return this.fluidModel;
	}

	public void performAction(FluidModelAction action)
	{
            // Only model deletion is handled; this node ignores any other action.
            if (action == FluidModelAction.FLUIDMODEL_DELETE) {
                boolean doRemove = true;
                FluidModel model = getFluidModel();            
                // With the confirmation setting off, doRemove stays true and the model goes
                // without asking; with it on, the dialog's answer decides.
                if (SettingsManager.getInstance().getConfirmModelDelete()) {
                    String question = "Are you sure you want to delete the selected model?";
                    String title = "Delete Model " + model.toString();

                    ConfirmWithCheckboxDialog.ConfirmationType type = ConfirmWithCheckboxDialog.ConfirmationType.Model;
                    doRemove = ConfirmWithCheckboxDialog.confirmDelete(type, title, question);
                }
                if (doRemove) {
                    FluidModel.delete(this, model);
                }
            }
	}

	protected JPopupMenu getPopupMenu()
	{
		return ModelMenus.get(1);
	}

	public void delete()
	{
		// Each child's delete must detach it from this node, since the loop ends only when the
		// child count reaches 0.
		while(this.getChildCount()>0)
		{
			AbstractTreeNode node = (AbstractTreeNode)this.getFirstChild();
			node.delete();
		}
		treeForm.m_treeModel.removeNodeFromParent(this);
		treeForm.propertyPanel.remove(fluidModelNodeForm);
                CardLayout cl = (CardLayout)(treeForm.propertyPanel.getLayout());
		// Once the model's card is removed, the panel switches to the empty default card so no
		// removed form stays on display.
		cl.show(treeForm.propertyPanel, "DefaultCard");

		propertyRootNode = null;
		materialRootNode = null;
		fittingRootNode = null;
		fluidModelNodeForm = null;
	}

	public boolean isEditable()
	{
		return true;
	}

	public void rename(String newName)
	{
		this.getFluidModel().rename(newName);
		// rename fires no event: the card shows the new name
		fluidModelNodeForm.setFluidModel(getFluidModel());
	}

	/**
	 * Fallback overload, picked at compile time when the argument's static type is
	 * AbstractTreeNode; it refuses the paste and returns false.
	 */
	public boolean pasteAsChild(AbstractTreeNode node)
	{
		log.warn("It is not possible to copy the clipboard here.");
		return false;
	}

	public boolean pasteAsChild(FittingNode node)
	{
		fittingRootNode.copyAsChild(node);
		return true;
	}

	public boolean pasteAsChild(FittingRootNode node)
	{
		// Gathering the children first means the copy loop does not index the source's child list
		// while copies are being made.
		List<FittingNode> nodes = new ArrayList<FittingNode>();
		for(int i = 0; i < node.getChildCount(); i++)
		{
			FittingNode child = (FittingNode)node.getChildAt(i);
			nodes.add(child);
		}

		for(FittingNode child : nodes)
		{
			fittingRootNode.copyAsChild(child);
		}
		return true;
	}

	public boolean pasteAsChild(FluidModelNode node)
	{
		FluidModel model = node.getFluidModel();
		FluidModel newModel = new FluidModel(model);

		if(log.isDebugEnabled())
		{
			log.debug("Model "+model.getName()+" copied to "+newModel.getName());
		}

		return true;
	}

	public boolean pasteAsChild(MaterialRootNode node)
	{
		// Material, mode and temperature dependence pastes all go to the material root, which
		// picks its own overload by node type.
		materialRootNode.copyAsChild(node);
		return true;
	}

	public boolean pasteAsChild(ModeNode node)
	{
		materialRootNode.copyAsChild(node);
		return true;
	}

	public boolean pasteAsChild(PropertyNode node)
	{
		propertyRootNode.copyAsChild(node);
		return true;
	}

	public boolean pasteAsChild(PropertyRootNode node)
	{
		propertyRootNode.copyAsChild(node);
		return true;
	}

	public boolean pasteAsChild(TemperatureDependenceNode node)
	{
		materialRootNode.copyAsChild(node);
		return true;
	}

	public FluidModelNode getFluidModelNode()
	{
		// Lower nodes walk up their parents to reach the model node; here the walk ends at this
		// node itself.
		return this;
	}

}
