/*
 * DefaultTreeCellEditor for the models tree; both constructors pass their arguments straight to
 * the superclass, and stopCellEditing only delegates, so editing behaves as in the default editor.
 */
package com.selrarex.gui.tree;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Cell editor for the models tree.
 */

public class TreeCellEditor extends DefaultTreeCellEditor{
 
    public TreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
        super(tree, renderer);
    }

    public TreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer, TreeCellEditor editor) {
        super(tree, renderer,editor);
    }

    @Override
    public boolean stopCellEditing(){
            return super.stopCellEditing();
    }    
    
}
