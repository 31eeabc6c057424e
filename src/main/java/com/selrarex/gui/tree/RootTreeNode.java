/*
 * Top node of the models tree: it takes no action, does nothing when selected or deleted, offers
 * no popup menu, and does not support looking up a fluid model node.
 */
package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;

import javax.swing.JPopupMenu;

/** Root node of the models tree. */
class RootTreeNode extends AbstractTreeNode{

    
    public RootTreeNode(ModelsTreeForm treeForm, String name) {
        super(treeForm, name);
      
    }

    @Override
    public void performAction(FluidModelAction action) {    }

    @Override
    public void selectedAction() {  }

    @Override
    public void delete() {
        
       
    }

    @Override
    protected JPopupMenu getPopupMenu() {
        return null;
    }

    @Override
    public FluidModelNode getFluidModelNode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    
    
}
