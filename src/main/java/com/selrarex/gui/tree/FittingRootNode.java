package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.ImageCreator;
import com.selrarex.gui.ModelMenus;
import com.selrarex.models.FluidModel;
import com.selrarex.util.Access;

import java.awt.CardLayout;
import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Node instance class for <code>FittingTask</code> collection
 *  
 *
 */
public class FittingRootNode extends AbstractTreeNode {

    /*---------------------    CONSTRUCTORS    -------------------------*/
    /**
     * Constructor
     * @param parent
     * @param userObject
     */
    public FittingRootNode(ModelsTreeForm parent, String userObject) {
        super(parent, userObject);
        
        // Unique icons for FittingRootNode
        ImageIcon icon =  ImageCreator.getSingleLetterIcon('F', true, Color.ORANGE);
        setLeafIcon(icon);
        setOpenIcon(icon);
        setClosedIcon(icon);
    }
    
    
    /*---------------------    METHOD SECTION    -----------------------*/
    /* (non-Javadoc)
     * @see com.selrarex.gui.tree.AbstractTreeNode#getPopupMenu()
     */
    protected JPopupMenu getPopupMenu() {
        return ModelMenus.get(6);
    }
    
    /**
     * Adds a child instance of {@link FittingTask} to the current
     * node appending to the end of children list
     * @param ft child {@link FittingTask} object
     */
    public void addFitting(FittingTask ft) {
        // The FittingNode constructor also registers its form card. The node is appended after the
        // last child.
        FittingNode node = new FittingNode(treeForm, ft);

        treeForm.m_treeModel.insertNodeInto(node, this, getChildCount());
    }

    /* (non-Javadoc)
     * @see com.selrarex.gui.tree.AbstractTreeNode#performAction(com.selrarex.event.FluidModelAction)
     */
    public void performAction(FluidModelAction event) {
        // The event is not examined, so every action opens the name prompt. Cancel returns null,
        // and names that are blank after trimming are ignored.
        String newName = JOptionPane.showInputDialog(Access.getFrame(), 
        		"Fitting name:", "New Fitting", JOptionPane.QUESTION_MESSAGE);

        if (newName != null) {
            // test the fitting name
        	newName = newName.trim();
            if (!newName.equals("")) {
                try {
                	FluidModel fluidModel = ((FluidModelNode) getParent()).getFluidModel();
                    fluidModel.addFittingTask(new FittingTask(newName, fluidModel));
                } catch (IllegalArgumentException iae) {
                    log.error(iae);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.selrarex.gui.tree.AbstractTreeNode#selectedAction()
     */
    public void selectedAction() {
        CardLayout cl = (CardLayout)(treeForm.propertyPanel.getLayout());
        // All fitting root nodes share one fixed card rather than a card named after the node.
        cl.show(treeForm.propertyPanel, "FittingRootCard");
    }
    
    /* (non-Javadoc)
     * @see com.selrarex.gui.tree.AbstractTreeNode#delete()
     */
    public void delete() {
		// Children are deleted first. Each one detaches itself, so the loop ends.
		while (getChildCount() > 0)
		{
			AbstractTreeNode node = (AbstractTreeNode) getFirstChild();
			node.delete();
		}
		treeForm.m_treeModel.removeNodeFromParent(this);
	}

	public void copyAsChild(FittingNode fitting)
	{
		FittingTask toCopy = fitting.getFittingTask();
		FluidModel fluidModel = getFluidModelNode().getFluidModel();
		String newName = "";
		// The prefix is added only when copying within the same model, compared by identity. For
		// example "Fit A" becomes "Copy of Fit A"; across models the name is kept.
		if (fitting.getFluidModelNode().getFluidModel()==fluidModel)
			newName = "Copy of ";
		
		FittingTask newFitting = new FittingTask(newName+toCopy.getName(), fluidModel);
		// Settings are copied after the task is built with its new name and target model.
		newFitting.copy(toCopy);
		
		fluidModel.addFittingTask(newFitting);
	    
	}
	
	/**
	 * Returns {@link FluidModelNode} representing the parent 
	 * of <tt>this</tt> node
	 * @see com.selrarex.gui.tree.AbstractTreeNode#getFluidModelNode()
	 */
	public FluidModelNode getFluidModelNode()
	{
		// The parent must be a FluidModelNode.
		return (FluidModelNode)this.getParent();
	}

}
