package com.selrarex.gui.tree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the models tree with their own icons: the leaf, open or closed icon that
 * the node holds, whichever fits its state; a node lacking that one shows another of its icons.
 */
public class TreeCellRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof AbstractTreeNode) {
            AbstractTreeNode node = (AbstractTreeNode) value;
            Icon icon = leaf ? node.getLeafIcon() : (expanded ? node.getOpenIcon() : node.getClosedIcon());
            if (icon == null) {
                icon = node.getLeafIcon() != null ? node.getLeafIcon()
                        : (node.getClosedIcon() != null ? node.getClosedIcon() : node.getOpenIcon());
            }
            if (icon != null) {
                setIcon(icon);
            }
        }
        return this;
    }
}
