/*
 * JTree that lets each node decide whether it can be edited in place, and that returns the
 * selected node as an AbstractTreeNode.
 */
package com.selrarex.gui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Tree to view properties and models.
 */
public class Tree extends JTree{
    /** Logger */
    protected static Logger log = Logger.getLogger(Tree.class);    
            
    @Override
    public boolean isPathEditable(TreePath path) {
        Object lastComponent = path.getLastPathComponent();
        // A null path component, or one that is not an AbstractTreeNode, is never editable, which
        // also keeps the cast below from failing.
        if (lastComponent== null || !(lastComponent instanceof AbstractTreeNode)){
            return false;
        }
        return ((AbstractTreeNode)lastComponent).isEditable();  
    }     
    
    /**
     * Return null if no node selected.
     * @return selected node from tree.
     */
    public AbstractTreeNode getSelectedNode(){
       
        AbstractTreeNode  selectedNode = null;                
        TreePath path = getSelectionPath();
        
        if (path != null) {             
            // The last path component is the selected node; the cast expects every node in the
            // tree to be an AbstractTreeNode.
            selectedNode = (AbstractTreeNode)path.getLastPathComponent();                
                
            if (selectedNode == null) {
                log.warn("Something strange here: path is not null but object is");
                return null;
            }              
            return selectedNode;
            
        } else {            
            // With nothing selected the method returns null, and this is logged only at debug
            // level.
            log.debug("getSelectedNode return null");
            return null;
        }
    }
}
