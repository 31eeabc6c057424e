package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.ConfirmWithCheckboxDialog;
import com.selrarex.gui.FittingTaskForm;
import com.selrarex.gui.ImageCreator;
import com.selrarex.gui.ModelMenus;
import com.selrarex.settings.SettingsManager;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * This class represents a node of a tree representing single 
 * {@link FittingTask} object.
 *  
 *
 */
public class FittingNode extends AbstractTreeNode {

    /**
     * <code>FittingTaskForm</code> instance associated with the containing 
     * <code>FittingTask</code> instance 
     */
    private FittingTaskForm form;

    /**
     * Default constructor 
     * @param parent tree form containing the node
     * @param ft <code>FittingTask</code> object associated with the node
     */
    public FittingNode(ModelsTreeForm parent, FittingTask ft) {
        // The super constructor assigns the unique name that the form card is registered under
        // below.
        super(parent, ft);

        // book form associated with the FittingTask
        form = new FittingTaskForm(ft);
        // make the form card appear in the stack
        parent.propertyPanel.add(form, name);
        
        // Unique icons for FittingNode
        ImageIcon icon =  ImageCreator.getSingleLetterIcon('F', false, Color.ORANGE);
        // The same icon is used whether the node is a leaf, open or closed.
        setLeafIcon(icon);
        setOpenIcon(icon);
        setClosedIcon(icon);
    }

    public FittingTask getFittingTask() {
        return form.getFittingTask();
    }

    /*------------- METHODS OVERRIDDEN FROM AbstractTreeNode  ---------------*/

    /**
     * Returns {@link JPopupMenu} consisting of possible actions with the
     * current node
     * @see ModelMenus#get(int)
     * @return popup menu consisting of possible actions with the
     * current node
     */
    protected JPopupMenu getPopupMenu() {
        return ModelMenus.get(7);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selrarex.gui.tree.AbstractTreeNode#performAction(com.selrarex.event.FluidModelAction)
     */
    public void performAction(FluidModelAction event) {
        if (event.equals(FluidModelAction.FITTING_RUN)) {
            form.run();
        } 
        else if (event.equals(FluidModelAction.FITTING_TASK_DELETE)) {
        	// Check preferences and confirm deletion if needed
    		boolean deleteConfirmed = true;
    		// When confirmation is off in the settings, deletion goes ahead without asking.
    		if (SettingsManager.getInstance().getConfirmFittingTaskDelete())
    		{
        		String msg = "Are you sure you want to delete the selected fitting task?";
        		String title = "Delete Task "+getFittingTask().getName();
        		ConfirmWithCheckboxDialog.ConfirmationType checkbox = ConfirmWithCheckboxDialog.ConfirmationType.FittingTask;
        		deleteConfirmed = ConfirmWithCheckboxDialog.confirmDelete(checkbox, title, msg);
    		}
    		
    		if(deleteConfirmed)
    			delete();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selrarex.gui.tree.AbstractTreeNode#selectedAction()
     */
    public void selectedAction() {
        // The form is initialised before its card is shown.
        formSelected();
        super.selectedAction();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.selrarex.gui.tree.AbstractTreeNode#formSelected()
     */
    public void formSelected() {
        form.formSelected();
    }

    /* (non-Javadoc)
     * @see com.selrarex.gui.tree.AbstractTreeNode#delete()
     */
    public void delete() {
		
		// Recursively remove descendants first
        while (getChildCount() > 0)
        {
            // Each child's delete removes it from this node, which is what lets the loop end. A
            // child that stays attached would loop forever.
            AbstractTreeNode node = (AbstractTreeNode) getFirstChild();
            
            node.delete();
        }
		
		// Remove the underlying entity
        ((FluidModelNode) getParent().getParent()).getFluidModel().deleteFittingTask(getFittingTask());

        // Remove the form from the property panel
        treeForm.propertyPanel.remove(form);
        // getFittingTask reads the form, so the model deletion above must stay before this line.
        form = null;

        /* Remove this node from the tree model */
        treeForm.m_treeModel.removeNodeFromParent(this);
    }

	/**
	 * @return <code>true</code> if this particular tree node is
	 * available for modifications
	 * @see com.selrarex.gui.tree.AbstractTreeNode#isEditable()
	 */
	public boolean isEditable()
	{
		return true;
	}

	/**
	 * Change the user-readable name of the tree node
	 * @param text new name of the tree node
	 * @see com.selrarex.gui.tree.AbstractTreeNode#rename(String)
	 */
	public void rename(String text)
	{
		// Only the task is renamed here; the tree label is not refreshed in this method.
		FittingTask fitting = getFittingTask();
		fitting.rename(text);
	}

	/**
	 * Returns {@link FluidModelNode} which is the grandparent node of 
	 * <tt>this</tt> node 
	 * @see com.selrarex.gui.tree.AbstractTreeNode#getFluidModelNode()
	 */
	public FluidModelNode getFluidModelNode()
	{
		// Expected shape: FluidModelNode, then FittingRootNode, then this node.
		return (FluidModelNode)this.getParent().getParent();
	}

}
