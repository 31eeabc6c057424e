package com.selrarex.gui.clipboard;

import com.selrarex.gui.tree.AbstractTreeNode;
import com.selrarex.gui.tree.FluidModelNode;
import com.selrarex.util.Beep;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Copies the selected node of the models tree and pastes it by calling
 * {@link AbstractTreeNode#paste(AbstractTreeNode)} on the target: the selected node for paste,
 * the node under the drop for drag and drop. A model pasted or dropped on empty space or on the
 * root is copied as a new model.
 */
public class TreeNodeTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 1L;

	private static Logger log = Logger.getLogger(TreeNodeTransferHandler.class);

	/** A tree node, passed as itself within this program. */
	public static final DataFlavor NODE_FLAVOR = createFlavor();

	private static DataFlavor createFlavor() {
		try {
			return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class="
					+ AbstractTreeNode.class.getName(), "Models tree node", AbstractTreeNode.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		if (!(c instanceof JTree))
			return null;
		TreePath path = ((JTree) c).getSelectionPath();
		if (path == null || !(path.getLastPathComponent() instanceof AbstractTreeNode))
			return null;
		AbstractTreeNode node = (AbstractTreeNode) path.getLastPathComponent();
		// the root of the tree is no node that can be copied
		if (node.isRoot())
			return null;
		return new NodeTransferable(node);
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(NODE_FLAVOR);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support) || !(support.getComponent() instanceof JTree))
			return false;
		AbstractTreeNode copied;
		try {
			copied = (AbstractTreeNode) support.getTransferable().getTransferData(NODE_FLAVOR);
		} catch (Exception e) {
			log.warn("Nothing to paste: " + e.getMessage());
			return false;
		}
		JTree tree = (JTree) support.getComponent();
		TreePath path = support.isDrop() ? ((JTree.DropLocation) support.getDropLocation()).getPath()
				: tree.getSelectionPath();
		AbstractTreeNode target = path == null ? null : (AbstractTreeNode) path.getLastPathComponent();
		if (support.isDrop() && target == copied)
			return false; // dropped on itself
		if (target == null || target.isRoot()) {
			// on empty space only a model can be pasted: it is copied as a new model
			if (!(copied instanceof FluidModelNode)) {
				new Beep();
				log.warn("Only a model can be pasted here.");
				return false;
			}
			target = copied;
		}
		return target.paste(copied);
	}

	/** Holds the copied node. */
	private static class NodeTransferable implements Transferable {
		private final AbstractTreeNode node;

		NodeTransferable(AbstractTreeNode node) {
			this.node = node;
		}

		public DataFlavor[] getTransferDataFlavors() {
			return new DataFlavor[] { NODE_FLAVOR };
		}

		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return NODE_FLAVOR.equals(flavor);
		}

		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor))
				throw new UnsupportedFlavorException(flavor);
			return node;
		}
	}
}
