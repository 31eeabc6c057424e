/*
 * Tests the model actions on the main frame's models tree: creating a fluid model by name, which
 * actions each popup menu holds, and deleting a mode and then a model by clicking popup items
 * while a node is selected. The class setup initialises the program once, builds the frame on the
 * event thread and finds its JTree, which every test shares through a static field. Before each
 * test the current models are recorded and both delete confirmations are switched off. After each
 * test every model not in that record is deleted on the event thread and the confirmation settings
 * are put back, so one test does not see another's models.
 */
package com.selrarex.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.edt;
import static com.selrarex.gui.GuiTestSupport.first;
import static com.selrarex.gui.GuiTestSupport.nodeOf;

import com.selrarex.SelraRex;
import com.selrarex.gui.Frame;
import com.selrarex.gui.ModelMenus;
import com.selrarex.gui.tree.AbstractTreeNode;
import com.selrarex.gui.tree.FluidModelNode;
import com.selrarex.gui.tree.MaterialRootNode;
import com.selrarex.gui.tree.ModeNode;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.settings.Settings;
import com.selrarex.settings.SettingsManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The models tree of the main frame driven through FluidModelAction and the popup menus of
 * ModelMenus. The delete confirmations are switched off, so no modal dialog is shown.
 */
public class FluidModelActionTest {

	/**
	 * The first JTree inside the models tree form, found once in start and used by click and by
	 * the renderer checks.
	 */
	private static JTree tree;

	/**
	 * Models present before the test; cleanUp deletes only models created since, so these survive.
	 */
	private final List<FluidModel> before = new ArrayList<FluidModel>();
	/**
	 * Confirmation settings saved by noConfirmations and restored by cleanUp.
	 */
	private boolean confirmModel;
	private boolean confirmMode;

	@BeforeClass
	public static void start() throws Exception {
		SelraRex.initialise();
		// The frame is built on the event thread and waited for, so the tree lookup on the next
		// line sees the finished frame.
		SwingUtilities.invokeAndWait(() -> Frame.builFrame());
		tree = first(Frame.getModelsTreeForm(), JTree.class);
		assertNotNull(tree);
	}

	@Before
	public void noConfirmations() {
		before.addAll(FluidModel.getFluidModels());
		Settings settings = SettingsManager.getInstance();
		confirmModel = settings.getConfirmModelDelete();
		confirmMode = settings.getConfirmModeDelete();
		// With both off, the delete actions open no modal dialog, which would otherwise block the
		// invokeAndWait in click.
		settings.setConfirmModelDelete(false);
		settings.setConfirmModeDelete(false);
	}

	@After
	public void cleanUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// A copy is walked so that deleting models does not change the list being iterated.
			for (FluidModel model : new ArrayList<FluidModel>(FluidModel.getFluidModels()))
				if (!before.contains(model))
					FluidModel.delete(this, model);
		});
		Settings settings = SettingsManager.getInstance();
		settings.setConfirmModelDelete(confirmModel);
		settings.setConfirmModeDelete(confirmMode);
	}

	/**
	 * Collects the Action of each JMenuItem in the menu and skips other components; an item
	 * without an action adds null.
	 */
	private static List<Action> actions(JPopupMenu menu) {
		List<Action> actions = new ArrayList<Action>();
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem)
				actions.add(((JMenuItem) c).getAction());
		return actions;
	}

	/** Selects the node and clicks the item of the action in the node's popup menu. */
	private static void click(AbstractTreeNode node, int menu, FluidModelAction action) throws Exception {
		// Selection and click happen in one event-thread task, so the action runs with the node
		// already selected; the menu is picked by its ModelMenus index, and if no item holds the
		// action nothing is clicked.
		SwingUtilities.invokeAndWait(() -> {
			tree.setSelectionPath(new TreePath(node.getPath()));
			for (Component c : ModelMenus.get(menu).getComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == action)
					((JMenuItem) c).doClick();
		});
	}

	@Test
	public void newModelNeedsANonBlankNameAndShowsInTheTree() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// A null or blank name is refused with null.
			assertNull(FluidModelAction.createFluidModel(null));
			assertNull(FluidModelAction.createFluidModel("   "));
		});
		// The refused names added no model.
		assertEquals(before, FluidModel.getFluidModels());

		// The name is trimmed: " Melt " becomes "Melt".
		FluidModel created = edt(() -> FluidModelAction.createFluidModel(" Melt "));
		assertEquals("Melt", created.getName());
		FluidModelNode node = nodeOf(created);
		assertNotNull(node);

		// the tree shows the icons the nodes hold
		MaterialRootNode material = (MaterialRootNode) node.getChildAt(0);
		SwingUtilities.invokeAndWait(() -> {
			// The model row is rendered collapsed as a non-leaf at row 0 and must carry the node's
			// closed icon; the material row is rendered expanded at row 1 and must carry its open
			// icon.
			JLabel row = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, false, 0, false);
			assertSame(node.getClosedIcon(), row.getIcon());
			row = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, material, false, true, false, 1, false);
			assertSame(material.getOpenIcon(), row.getIcon());
		});
	}

	@Test
	public void popupMenusHoldTheActionsOfTheirNodes() {
		ModelMenus.buildModelMenus();
		List<List<Action>> expected = Arrays.asList(
			Arrays.<Action>asList(FluidModelAction.FLUIDMODEL_NEW),
			Arrays.<Action>asList(FluidModelAction.FLUIDMODEL_DELETE),
			Arrays.<Action>asList(FluidModelAction.MODE_NEW),
			Arrays.<Action>asList(FluidModelAction.MODE_EDIT, FluidModelAction.MODE_DELETE),
			Arrays.<Action>asList(FluidModelAction.PROPERTY_NEW),
			Arrays.<Action>asList(FluidModelAction.PROPERTY_DRAW, FluidModelAction.PROPERTY_EDIT, FluidModelAction.PROPERTY_DELETE),
			Arrays.<Action>asList(FluidModelAction.FITTING_NEW),
			Arrays.<Action>asList(FluidModelAction.FITTING_RUN, FluidModelAction.FITTING_TASK_DELETE));
		for (int i = 0; i < expected.size(); i++) {
			// Index i of expected is the menu ModelMenus.get(i); for example, index 3 holds mode
			// edit and delete, the index click uses for MODE_DELETE below.
			List<Action> actions = actions(ModelMenus.get(i));
			// containsAll lets a menu hold extra items; only the listed actions must be present.
			assertTrue(i + ": " + actions, actions.containsAll(expected.get(i)));
		}
	}

	@Test
	public void menuItemsActOnTheSelectedNode() throws Exception {
		// The model and its DCPP mode are made on the event thread, where the tree is updated.
		FluidModel model = edt(() -> {
			FluidModel m = new FluidModel("Solution");
			new Mode(ModeType.DCPP, m);
			return m;
		});
		FluidModelNode node = nodeOf(model);
		MaterialRootNode material = (MaterialRootNode) node.getChildAt(0);
		// The new mode is taken as the last child of the material node.
		ModeNode modeNode = (ModeNode) material.getChildAt(material.getChildCount() - 1);

		// Menu 3 is the mode menu, as checked in popupMenusHoldTheActionsOfTheirNodes.
		click(modeNode, 3, FluidModelAction.MODE_DELETE);
		assertTrue(model.getModes().isEmpty());
		assertNull(modeNode.getParent());
		// the selection moves to the parent of the deleted node
		assertSame(material, tree.getSelectionPath().getLastPathComponent());

		// Menu 1 holds FLUIDMODEL_DELETE; afterwards the model is gone from the list and has no
		// tree node.
		click(node, 1, FluidModelAction.FLUIDMODEL_DELETE);
		assertFalse(FluidModel.getFluidModels().contains(model));
		assertNull(nodeOf(model));
	}

	@Test
	public void actionWithNothingSelectedDoesNothing() throws Exception {
		// Creating the model, clearing the selection and firing the action with a null event all
		// happen in one event-thread task; the model and its node must still be there afterwards.
		FluidModel created = edt(() -> {
			FluidModel m = new FluidModel("Kept");
			tree.clearSelection();
			FluidModelAction.FLUIDMODEL_DELETE.actionPerformed(null);
			return m;
		});
		assertTrue(FluidModel.getFluidModels().contains(created));
		assertNotNull(nodeOf(created));
	}
}
