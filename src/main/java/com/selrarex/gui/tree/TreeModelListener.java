/*
 * Model listener that turns a finished in-place edit into a rename. When nodes change, it finds
 * the changed node, renames it if it is an editable AbstractTreeNode, and beeps otherwise.
 * Insertions, removals and structure changes are ignored.
 */
package com.selrarex.gui.tree;

import com.selrarex.util.Beep;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TreeModelListener implements javax.swing.event.TreeModelListener {

    protected Log log = LogFactory.getLog(getClass());
    private JTree tree = null;

    public TreeModelListener(JTree tree) {
        super();
        this.tree = tree;
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e) {
        DefaultMutableTreeNode node = null;
        node = (DefaultMutableTreeNode) (e.getTreePath().getLastPathComponent());
        /*
         * If the event lists children, then the changed node is the child of the
         * node we've already gotten.  Otherwise, the changed node and the specified
         * node are the same.
         */
        if (e.getChildIndices().length > 0) {
            // Only the first listed child index is used, so when several children change, only the
            // first of them is renamed.
            node = (DefaultMutableTreeNode) (node.getChildAt(e.getChildIndices()[0]));
        }

        if (node != null) {
            if (node instanceof AbstractTreeNode) {
                AbstractTreeNode atn = (AbstractTreeNode) node;
                if (atn.isEditable()) {
                    // The cast expects the edited user object to be the typed String.
                    String newName = (String) node.getUserObject();                    
                    atn.rename(newName);
                } else {
                    // A non-editable node only gets an audible signal, and nothing is renamed.
                    new Beep();
                }
            }
        }
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e) {
    }
}
