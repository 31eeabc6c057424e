/*
 * Tests copy and paste of tree nodes on the program's main tree in three ways: through Swing's
 * shared copy and paste actions with the tree as the event source, through popup menu items
 * invoked on the tree, and through the Edit menu while the tree holds focus. The frame and tree
 * are built once for the whole class on the event dispatch thread. Each test then gets a fresh
 * Source model, holding one mode, one property and one fitting task, and an empty Target model.
 * After each test every model that was not there before it is deleted, including copies made by
 * pastes. All tree and model changes run inside invokeAndWait, and results are checked on model
 * counts and tree children.
 */
package com.selrarex.gui.clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.first;
import static com.selrarex.gui.GuiTestSupport.nodeOf;

import com.selrarex.SelraRex;
import com.selrarex.fitting.FittingTask;
import com.selrarex.gui.Frame;
import com.selrarex.gui.ModelMenus;
import com.selrarex.gui.tree.AbstractTreeNode;
import com.selrarex.gui.tree.FittingNode;
import com.selrarex.gui.tree.FittingRootNode;
import com.selrarex.gui.tree.FluidModelNode;
import com.selrarex.gui.tree.MaterialRootNode;
import com.selrarex.gui.tree.ModeNode;
import com.selrarex.gui.tree.PropertyNode;
import com.selrarex.gui.tree.PropertyRootNode;
import com.selrarex.gui.tree.TemperatureDependenceNode;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.models.TemperatureDependence;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Copy and paste of tree nodes through the tree's transfer handler, the way the copy and paste
 * keys and the Edit menu reach it. Under the demo licence each model holds one mode at most.
 */
public class TreeNodeTransferHandlerTest {

	/**
	 * Static because they are built once in startProgram and shared by every test.
	 */
	private static Frame frame;
	private static JTree tree;

	/**
	 * Models present before the test, so that deleteModels removes only what the test and its
	 * pastes created.
	 */
	private final List<FluidModel> before = new ArrayList<FluidModel>();
	private FluidModel source;
	private FluidModel target;

	/**
	 * The guard lets initialisation run only once, even if the program was already initialised in
	 * this JVM.
	 */
	@BeforeClass
	public static void startProgram() throws Exception {
		// as Main starts it: no licence is stored, so this is the demo
		if (!SelraRex.isInitialised())
			SelraRex.initialise();
		// The frame is built on the event dispatch thread, and the tree under test is the first
		// JTree found in its content pane.
		SwingUtilities.invokeAndWait(() -> {
			frame = Frame.builFrame();
			tree = first(frame.getContentPane(), JTree.class);
		});
		// The shared copy and paste actions call the event source's transfer handler, so every
		// test depends on this handler being the one installed.
		assertTrue(tree.getTransferHandler() instanceof TreeNodeTransferHandler);
	}

	@Before
	public void createModels() throws Exception {
		// Taken before Source and Target exist, so both count as new and are deleted afterwards.
		before.addAll(FluidModel.getFluidModels());
		SwingUtilities.invokeAndWait(() -> {
			source = new FluidModel("Source");
			new Mode(ModeType.DCPP, source);
			source.addProperty(new Property(PropertyType.STEADY_SHEAR_VISCOSITY, source));
			source.addFittingTask(new FittingTask("Fitting", source));
			// Target starts with no mode, property or fitting task, so each count checked on it
			// starts from zero.
			target = new FluidModel("Target");
		});
	}

	@After
	public void deleteModels() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Deleting changes the model list, so a copy of it is walked instead.
			for (FluidModel model : new ArrayList<FluidModel>(FluidModel.getFluidModels()))
				if (!before.contains(model))
					FluidModel.delete(this, model);
		});
	}

	/** @return the node or the first node of the type under it */
	private static <T> T child(AbstractTreeNode node, Class<T> type) {
		// Depth-first search that checks a node before its children; it returns null when nothing
		// of the type is found.
		if (type.isInstance(node))
			return type.cast(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			T found = child((AbstractTreeNode) node.getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Clearing the selection is how a paste on empty space is simulated.
	 */
	private static void select(AbstractTreeNode node) {
		if (node == null)
			tree.clearSelection();
		else
			tree.setSelectionPath(new TreePath(node.getPath()));
	}

	/** Copies the node and pastes it on the other (null: no selection, empty space). */
	private static void copyPaste(AbstractTreeNode copied, AbstractTreeNode on) throws Exception {
		// Each action takes its node from the current selection, so the right node is selected
		// before each one, and both run in one task on the event dispatch thread.
		SwingUtilities.invokeAndWait(() -> {
			select(copied);
			TransferHandler.getCopyAction().actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "copy"));
			select(on);
			TransferHandler.getPasteAction().actionPerformed(new ActionEvent(tree, ActionEvent.ACTION_PERFORMED, "paste"));
		});
	}

	@Test
	public void modelPastedOnEmptySpaceAndOnAModel() throws Exception {
		// Each paste makes a new model: once with nothing selected and once onto Target.
		copyPaste(nodeOf(source), null);
		copyPaste(nodeOf(source), nodeOf(target));
		// Taking away the earlier models and the two made in createModels leaves only the pasted
		// copies.
		List<FluidModel> copies = new ArrayList<FluidModel>(FluidModel.getFluidModels());
		copies.removeAll(before);
		copies.removeAll(List.of(source, target));
		assertEquals(2, copies.size());
		for (FluidModel copy : copies) {
			// Only the start of the name is checked, so whatever tells the two copies apart is not
			// tested.
			assertTrue(copy.getName().startsWith("Copy of Source"));
			assertEquals(1, copy.getModes().size());
			assertEquals(1, copy.getProperties().size());
			assertEquals(1, copy.getFittingTasks().size());
			// Checks that the copy's tree node was built with its property node, not only the
			// model.
			assertNotNull(child(nodeOf(copy), PropertyNode.class));
		}
	}

	@Test
	public void partsOfAModelPastedOnAnotherModel() throws Exception {
		FluidModelNode from = nodeOf(source);
		FluidModelNode to = nodeOf(target);

		// Target had no mode, so the one-mode demo limit still allows this paste.
		copyPaste(child(from, ModeNode.class), to);
		assertEquals(1, target.getModes().size());

		// The property is pasted onto Target's mode node, which the previous paste created, and
		// still ends up in Target's properties.
		copyPaste(child(from, PropertyNode.class), child(to, ModeNode.class));
		assertEquals(1, target.getProperties().size());
		// Copying the property root pastes all of Source's properties, here just one, which brings
		// Target to 2.
		copyPaste(child(from, PropertyRootNode.class), to);
		assertEquals(2, target.getProperties().size());

		copyPaste(child(from, FittingNode.class), to);
		assertEquals(1, target.getFittingTasks().size());
		// The fitting root, pasted onto the property root node, still lands among the fitting
		// tasks, and the tree gains a second fitting node.
		copyPaste(child(from, FittingRootNode.class), child(to, PropertyRootNode.class));
		assertEquals(2, target.getFittingTasks().size());
		assertEquals(2, child(to, FittingRootNode.class).getChildCount());

		// The last available dependence is set on Source first, so the pasted type is checked
		// against one that was set explicitly.
		List<TemperatureDependence> available = source.getAvailableTemperatureDependences();
		TemperatureDependence other = available.get(available.size() - 1);
		SwingUtilities.invokeAndWait(() -> source.setTemperatureDependence(other));
		copyPaste(child(from, TemperatureDependenceNode.class), to);
		assertEquals(other.getType(), target.getTemperatureDependence().getType());
	}

	@Test
	public void materialPastedOnAnotherModel() throws Exception {
		// Copying the material root brings Source's one mode into Target, which had none.
		copyPaste(child(nodeOf(source), MaterialRootNode.class), nodeOf(target));
		assertEquals(1, target.getModes().size());
	}

	@Test
	public void refusedPasteChangesNothing() throws Exception {
		// The model count is taken before the refused pastes, so any model they created would show
		// up here.
		int models = FluidModel.getFluidModels().size();
		// a property on empty space and on the root
		copyPaste(child(nodeOf(source), PropertyNode.class), null);
		copyPaste(child(nodeOf(source), PropertyNode.class), (AbstractTreeNode) tree.getModel().getRoot());
		assertEquals(models, FluidModel.getFluidModels().size());
		assertEquals(0, target.getProperties().size());
	}

	@Test
	public void popupMenuCopyAndPasteGoToTheTreeWithoutFocus() throws Exception {
		// Copy comes from the menu at index 5 and paste from the one at index 1. Focus is never
		// requested, so the items reach the tree only through the menu's invoker.
		SwingUtilities.invokeAndWait(() -> {
			select(child(nodeOf(source), PropertyNode.class));
			popupItem(ModelMenus.get(5), "Copy").doClick();
			select(nodeOf(target));
			popupItem(ModelMenus.get(1), "Paste").doClick();
		});
		assertEquals(1, target.getProperties().size());
	}

	/** @return the item of the menu, opened on the tree as a right click opens it */
	private static JMenuItem popupItem(JPopupMenu menu, String text) {
		// Sets the tree as invoker without showing the menu, and searches only the menu's
		// top-level items.
		menu.setInvoker(tree);
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
				return (JMenuItem) c;
		// Fails the test with the missing item's text.
		throw new AssertionError("no item " + text);
	}

	@Test
	public void editMenuCopyAndPasteGoToTheFocusedTree() throws Exception {
		// The second menu of the bar must be Edit, and its first two items are used as copy and
		// paste.
		JMenu edit = frame.getJMenuBar().getMenu(1);
		assertEquals("Edit", edit.getText());
		try {
			KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
			// Focus arrives asynchronously once the window is shown, so this retries up to 50
			// times, 100 ms apart, about 5 seconds in all.
			for (int i = 0; i < 50 && focus.getPermanentFocusOwner() != tree; i++) {
				SwingUtilities.invokeAndWait(() -> {
					frame.setVisible(true);
					frame.toFront();
					tree.requestFocus();
				});
				Thread.sleep(100);
			}
			assertEquals(tree, focus.getPermanentFocusOwner());
			// These Edit items act on the focused tree, so they run only after the focus check has
			// passed.
			SwingUtilities.invokeAndWait(() -> {
				select(child(nodeOf(source), PropertyNode.class));
				edit.getItem(0).doClick();
				select(nodeOf(target));
				edit.getItem(1).doClick();
			});
			assertEquals(1, target.getProperties().size());
		} finally {
			// Hides the frame even when the test fails.
			SwingUtilities.invokeAndWait(() -> frame.setVisible(false));
		}
	}
}
