package com.selrarex.gui;

import static org.junit.Assert.assertFalse;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.tree.FluidModelNode;
import com.selrarex.models.FluidModel;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

/**
 * What the GUI tests share: work on the event thread, finding components, answering the modal
 * dialogs that a queued event shows, and the models tree of the main frame.
 */
public final class GuiTestSupport {

	private GuiTestSupport() {
	}

	/** Initialises the program once per JVM, as Main does, and shows the main frame. */
	public static Frame showFrame() throws Exception {
		if (!SelraRex.isInitialised()) {
			SelraRex.initialise();
		}
		return edt(() -> {
			Frame f = Frame.builFrame();
			f.pack();
			f.setVisible(true);
			return f;
		});
	}

	/** Calls on the event thread and waits; what it throws is thrown here. */
	public static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	public static void run(Runnable r) throws Exception {
		edt(() -> {
			r.run();
			return null;
		});
	}

	/** @return the components of the type under root, depth first */
	public static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return found;
	}

	/** @return the first component of the type under root, or null */
	public static <T> T first(Container root, Class<T> type) {
		List<T> found = find(root, type);
		return found.isEmpty() ? null : found.get(0);
	}

	/** @return the first component of the type with this name under root, or null */
	public static <T> T named(Container root, Class<T> type, String name) {
		for (T c : find(root, type)) {
			if (name.equals(((Component) c).getName())) {
				return c;
			}
		}
		return null;
	}

	/** @return the button with this text or name */
	public static AbstractButton button(Container root, String text) {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (text.equals(b.getText()) || text.equals(b.getName())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Clicks the button with this text or name on the event thread. */
	public static void click(Container root, String text) throws Exception {
		AbstractButton b = button(root, text);
		run(() -> b.doClick(0));
	}

	/** Waits for the first showing window of the type (and title, unless null) that a queued event shows. */
	public static <T extends Window> T window(Class<T> type, String title) throws Exception {
		for (int i = 0; i < 400; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing()
						&& (title == null || title.equals(((JDialog) w).getTitle()))) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Waits for the modal dialog that a queued event shows. */
	public static JDialog dialog() throws Exception {
		return window(JDialog.class, null);
	}

	/** Waits for the dialog to close and for the events it left queued. */
	public static void closed(JDialog dialog) throws Exception {
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertFalse(dialog.isShowing());
		run(() -> { });
	}

	/** Answers the dialog that a queued event shows: types the text (unless null) in its first field, clicks the button. */
	public static void answer(String text, String button) throws Exception {
		JDialog d = dialog();
		if (text != null) {
			JTextField field = find(d, JTextField.class).get(0);
			run(() -> field.setText(text));
		}
		click(d, button);
		closed(d);
	}

	/** The message of the option pane that a queued event shows; the pane is then closed with its button. */
	public static String answerMessage(String button) throws Exception {
		JDialog d = dialog();
		String message = String.valueOf(find(d.getContentPane(), JOptionPane.class).get(0).getMessage());
		click(d, button);
		closed(d);
		return message;
	}

	/** Performs the action as its menu item does, on the event thread, without waiting. */
	public static void later(FluidModelAction action) {
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(Frame.getFrame(), 0, "test")));
	}

	public static void act(FluidModelAction action) throws Exception {
		run(() -> action.actionPerformed(new ActionEvent(Frame.getFrame(), 0, "test")));
	}

	/** @return the tree of the main frame's Models tab */
	public static JTree modelsTree() {
		return find(Frame.getModelsTreeForm(), JTree.class).get(0);
	}

	/** @return the model's node in the models tree, or null */
	public static FluidModelNode nodeOf(FluidModel model) {
		TreeNode root = (TreeNode) modelsTree().getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			FluidModelNode node = (FluidModelNode) root.getChildAt(i);
			if (node.getFluidModel() == model) {
				return node;
			}
		}
		return null;
	}

	/** Selects the node in the models tree as a click does; @return the card the tree then shows */
	public static Component select(TreeNode node) throws Exception {
		run(() -> Frame.getModelsTreeForm().selectNode(node));
		return edt(() -> {
			for (JPanel p : find(Frame.getModelsTreeForm(), JPanel.class)) {
				if (p.getLayout() instanceof CardLayout) {
					for (Component c : p.getComponents()) {
						if (c.isVisible()) {
							return c;
						}
					}
				}
			}
			throw new AssertionError("no card shown");
		});
	}
}
