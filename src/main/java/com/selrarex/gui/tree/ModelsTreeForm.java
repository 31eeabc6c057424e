package com.selrarex.gui.tree;

import com.selrarex.event.FluidModelAction;
import com.selrarex.event.FluidModelLifeEvent;
import com.selrarex.event.FluidModelLifeListener;
import com.selrarex.gui.FittingRootNodeForm;
import com.selrarex.gui.ModeRootForm;
import com.selrarex.gui.ModelMenus;
import com.selrarex.gui.PropertyRootNodeForm;
import com.selrarex.gui.clipboard.TreeNodeTransferHandler;
import com.selrarex.models.FluidModel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.Action;
import javax.swing.DropMode;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ModelsTreeForm is the form used to display the tree of models next to a panel
 * showing the properties of the selected node.
 * ModelTree contains FluidModelNode which contains ...
 */

public class ModelsTreeForm
	extends JPanel
{
	protected static Log log = LogFactory.getLog(ModelsTreeForm.class);

	private FittingRootNodeForm fittingRootNodeForm1;
	private JLabel jLabel1;
	private JPanel jPanel1;

	private JScrollPane jScrollPane1;
	private JSplitPane jSplitPane1;
	protected JTree m_tree;
	private ModeRootForm modeRootForm1;
	protected JPanel propertyPanel;
	private PropertyRootNodeForm propertyRootNodeForm1;

	RootTreeNode m_modelsNode = null;
	DefaultTreeModel m_treeModel = null;

	//counter exposed through getCurrentId and incrementCurrentId
	private int id = -1;


	/**
	 * Creates new form ModelsTreeForm
	 */

	public ModelsTreeForm()
	{
		// Must run first, since it creates m_tree and propertyPanel, which everything below uses.
		initComponents();

		//construct the root of the tree
		m_modelsNode = new RootTreeNode(this, "Models");

		// create a model for that root node
		m_treeModel = new DefaultTreeModel(m_modelsNode);
		// add a tree model listener in order to notify the tree when a change occurs
		m_treeModel.addTreeModelListener(new TreeModelListener(m_tree));

		//attach the model to the tree
		m_tree.setModel(m_treeModel);

		// The editor wraps the same renderer, so edited cells look the same as displayed ones.
		TreeCellRenderer tcr = new TreeCellRenderer();
		TreeCellEditor tce = new TreeCellEditor(m_tree,tcr);

		m_tree.setCellRenderer(tcr);
		m_tree.setCellEditor(tce);

		m_tree.setRowHeight(20);

		// enable drag and drop
		TreeNodeTransferHandler tfh = new TreeNodeTransferHandler();
		m_tree.setTransferHandler(tfh);
		m_tree.setDragEnabled(true);
		m_tree.setDropMode(DropMode.ON);

    // use the transfer action handler for copy and paste actions
    ActionMap amap = m_tree.getActionMap();
    // Registers the copy and paste actions under their own names, so the tree's copy and paste key
    // bindings reach the transfer handler.
    amap.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
    amap.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());

		// Every time a new model is created, its creation is notified
		// we add the fluid model to the root node
    // additionally, a listener is added so that the node in the tree
    // is always in sync with changes made to the model
		FluidModel.addFluidModelLifeListener(
				new FluidModelLifeListener() {
					public void fluidModelCreated(FluidModelLifeEvent e) {
						// Each new model is appended as the last top-level node. The change
						// listener is added only after insertion, so events arrive for a node that
						// is already in the tree.
						FluidModelNode node = new FluidModelNode(ModelsTreeForm.this,e.getFluidModel());
						m_treeModel.insertNodeInto(node, m_modelsNode, m_modelsNode.getChildCount());
						//scroll to the new inserted node
						m_tree.scrollPathToVisible(new TreePath(node.getPath()));
						//also add a listener so that the node is updated when a change occurs in the model
						e.getFluidModel().addFluidModelChangedListener(node);
					}

					public void fluidModelDeleted(FluidModelLifeEvent e) {
						// findFluidModelNode throws IllegalStateException when no node matches, so
						// deleting a model with no tree node fails here.
						FluidModelNode deletedFluidModelNode = findFluidModelNode(e.getFluidModel());
						deletedFluidModelNode.delete();
					}

				});
	}

  public void expand(FluidModel model) {
    // findFluidModelNode throws rather than returning null for an unknown model.
    FluidModelNode node = findFluidModelNode(model);
    if (node != null) {
      m_tree.expandPath(new TreePath(node.getPath()));
    }
  }

	public void performActionOnSelectedNode(FluidModelAction action)
	{
		TreeNode parentNode = null;
		AbstractTreeNode selectedNode = this.getSelectedNode();
		if (selectedNode == null) {
			return;
		}

		// The parent is captured before the action runs, because a delete detaches the node and
		// its parent is then null.
		parentNode = selectedNode.getParent();

		selectedNode.performAction(action);

		// After a delete action, selection moves to the former parent. This also happens when the
		// user declined the confirmation.
		if (action == FluidModelAction.FLUIDMODEL_DELETE ||
				action == FluidModelAction.MODE_DELETE ||
				action == FluidModelAction.PROPERTY_DELETE ||
				action == FluidModelAction.FITTING_TASK_DELETE)
		{
			selectNode(parentNode);
		}
	}
	/**
	 * Searches only the root's direct children and matches by identity, not equals().
	 */
	private FluidModelNode findFluidModelNode(FluidModel model) {
	Enumeration enu = m_modelsNode.children();

	while(enu.hasMoreElements())
	{
		FluidModelNode fmNode = (FluidModelNode)enu.nextElement();
		if(fmNode.getFluidModel() == model)
		{
			return fmNode;
		}
	}

	//If we got there, the fluid model was not found
	//This should never happen
	throw new IllegalStateException("Fluid model not found when searching for it");
  }


  private void initComponents() {
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		m_tree = new Tree();
		propertyPanel = new CardPanel();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		modeRootForm1 = new ModeRootForm();
		propertyRootNodeForm1 = new PropertyRootNodeForm();
		fittingRootNodeForm1 = new FittingRootNodeForm();

		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// The tree goes in the upper part of a vertical split and the property panel in the lower
		// part.
		jSplitPane1.setDividerLocation(160);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		m_tree.setEditable(true);
		// The hidden root makes each model appear as a top-level row.
		m_tree.setRootVisible(false);
		m_tree.setShowsRootHandles(true);
		m_tree.addMouseListener(new MouseAdapter() {
			// The popup trigger comes with the press on Linux and with the release on Windows.
			public void mousePressed(MouseEvent evt) {
				m_treeMouseReleased(evt);
			}
			public void mouseReleased(MouseEvent evt) {
				m_treeMouseReleased(evt);
			}
		});
		m_tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				m_treeNodeSelectedHandler(evt);
			}
		});

		jScrollPane1.setViewportView(m_tree);


		jSplitPane1.setLeftComponent(jScrollPane1);

		propertyPanel.setLayout(new CardLayout() {
			// each card shows from its top, not at the scroll position the card before it left
			public void show(Container parent, String name) {
				super.show(parent, name);
				propertyPanel.scrollRectToVisible(new Rectangle());
			}
		});


		jPanel1.setLayout(new GridBagLayout());

		jLabel1.setText("<Nothing Selected>");
		jLabel1.setAlignmentX(0.5F);
		jLabel1.setEnabled(false);
		jLabel1.setHorizontalTextPosition(SwingConstants.CENTER);
		jPanel1.add(jLabel1, new GridBagConstraints());

		// These card names must match the strings passed to CardLayout.show elsewhere, such as
		// "DefaultCard" and "ModeRootCard".
		propertyPanel.add(jPanel1, "DefaultCard");

		propertyPanel.add(modeRootForm1, "ModeRootCard");

		propertyPanel.add(propertyRootNodeForm1, "PropertyRootCard");

		propertyPanel.add(fittingRootNodeForm1, "FittingRootCard");

		// scrolled, so that a card taller or wider than the split's lower part stays usable
		jSplitPane1.setRightComponent(new JScrollPane(propertyPanel));

		add(jSplitPane1);

	}

	private void m_treeNodeSelectedHandler(TreeSelectionEvent e)
	{
		if (e == null) return;
		TreePath leadingPath;

		AbstractTreeNode nextNode = null;

		leadingPath = e.getNewLeadSelectionPath();

		// The lead path is null when the selection is cleared, so nothing is shown.
		if(leadingPath == null) return;

		Object lastPathComponent = leadingPath.getLastPathComponent();
		if (lastPathComponent != null)
		{
			// Rows that are not AbstractTreeNode are ignored.
			if (lastPathComponent instanceof AbstractTreeNode)
			{
				nextNode = (AbstractTreeNode)lastPathComponent;
				nextNode.selectedAction();
			}
		}
	}

	private void m_treeMouseReleased(MouseEvent evt)
	{
		if (evt.isPopupTrigger())
		{
			int X = evt.getX();
			int Y = evt.getY();

			TreePath path = m_tree.getPathForLocation(X, Y);
			Object currentNode;
			if (path == null) {
				currentNode = null;
			} else {
				currentNode = path.getLastPathComponent();
				if (currentNode == null) {
					log.error("Something strange here: path is not null but object is");
					return;
				}
			}

			JPopupMenu popUp = null;
			// A click on empty space gets the generic menu, and a click on a node gets that node's
			// menu.
			if (path==null) {
				popUp = ModelMenus.get(0);
			} else {
				popUp = ((AbstractTreeNode)currentNode).getPopupMenu();
			}

			if (popUp != null) {
				if (path != null) {
					// The clicked row is selected before the menu opens, because menu actions work
					// on the selected node.
					m_tree.setSelectionPath(path);
				} else {
					// on empty space Paste pastes a model as a new one, not into the selected node
					m_tree.clearSelection();
				}
				popUp.show(m_tree, X, Y);
			}

		} // end if isPopUpTrigger
	} // end m_treeMouseReleased

	/**
	 * Starts at -1, so the first incrementCurrentId yields 0.
	 */
	public int getCurrentId() {
		return this.id;
	}

	protected void incrementCurrentId() {
		this.id++;
	}

  public AbstractTreeNode getSelectedNode()
  {
    // The cast holds because initComponents creates m_tree as a Tree.
    return ((Tree)m_tree).getSelectedNode();
  }

  /**
   * The panel of the cards, sized by the card shown: it fills the scroll pane's view where the
   * card fits, and scrolls where it does not.
   */
  private static class CardPanel extends JPanel implements Scrollable {
	private Component shownCard() {
		for (Component c : getComponents()) {
			if (c.isVisible()) {
				return c;
			}
		}
		return null;
	}

	public Dimension getPreferredSize() {
		Component c = shownCard();
		return c == null ? super.getPreferredSize() : c.getPreferredSize();
	}

	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return 16;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		return orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
	}

	public boolean getScrollableTracksViewportWidth() {
		Component c = shownCard();
		return c == null || getParent().getWidth() >= c.getMinimumSize().width;
	}

	public boolean getScrollableTracksViewportHeight() {
		Component c = shownCard();
		return c == null || getParent().getHeight() >= c.getPreferredSize().height;
	}
  }

  /**
	 * selects the given node; if node is null, selects the first row
	 * @param node
	 */
  public void selectNode(TreeNode node) {
		if (node == null) {
			// With the root hidden, row 0 is the first visible model row. With no rows, no row is
			// selected.
			m_tree.setSelectionRow(0);
			log.warn("I believe this should not happen but I prefer to log it");
		} else {
			TreeNode[] nodes = m_treeModel.getPathToRoot(node);
			m_tree.setSelectionPath(new TreePath(nodes));
		}
	}

}
