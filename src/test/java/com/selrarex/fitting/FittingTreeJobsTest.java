package com.selrarex.fitting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.selrarex.SelraRex;
import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.FittingRootNodeForm;
import com.selrarex.gui.FittingTaskForm;
import com.selrarex.gui.Frame;
import com.selrarex.gui.tree.FittingNode;
import com.selrarex.gui.tree.ModelsTreeForm;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.plot.Curve;
import com.selrarex.settings.SettingsManager;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * New Fitting, Run and Delete through the models tree of the main frame; the modal name prompt
 * and confirmation are answered from the test thread.
 */
public class FittingTreeJobsTest {

	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static String realHome;
	private static ModelsTreeForm treeForm;
	private static JPanel cards;

	@BeforeClass
	public static void startFrame() throws Exception {
		realHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		SelraRex.initialise();
		SwingUtilities.invokeAndWait(() -> {
			Frame f = Frame.builFrame();
			f.pack();
			f.setVisible(true);
		});
		treeForm = Frame.getModelsTreeForm();
		for (JPanel p : find(treeForm, JPanel.class)) {
			if (p.getLayout() instanceof CardLayout) {
				cards = p;
			}
		}
	}

	@AfterClass
	public static void restoreHome() throws Exception {
		SwingUtilities.invokeAndWait(() -> FluidModel.deleteAll(FittingTreeJobsTest.class));
		System.setProperty("user.home", realHome);
	}

	static <T> List<T> find(Container root, Class<T> type) {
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

	static void click(Container root, String text) throws Exception {
		for (AbstractButton b : find(root, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				SwingUtilities.invokeAndWait(() -> b.doClick(0));
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Waits for the modal dialog that a queued action shows, answers it and waits for it to close. */
	static void answer(String name, String button) throws Exception {
		JDialog dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					dialog = (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		assertNotNull("no dialog shown", dialog);
		if (name != null) {
			JTextField field = find(dialog, JTextField.class).get(0);
			SwingUtilities.invokeAndWait(() -> field.setText(name));
		}
		click(dialog, button);
		for (int i = 0; i < 200 && dialog.isShowing(); i++) {
			Thread.sleep(50);
		}
		assertFalse(dialog.isShowing());
		SwingUtilities.invokeAndWait(() -> { });
	}

	static Component select(TreeNode node) throws Exception {
		SwingUtilities.invokeAndWait(() -> treeForm.selectNode(node));
		AtomicReference<Component> shown = new AtomicReference<Component>();
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : cards.getComponents()) {
				if (c.isVisible()) {
					shown.set(c);
				}
			}
		});
		return shown.get();
	}

	static void later(FluidModelAction action) {
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(treeForm, 0, "test")));
	}

	@Test
	public void newRunAndDeleteFitting() throws Exception {
		AtomicReference<FluidModel> created = new AtomicReference<FluidModel>();
		SwingUtilities.invokeAndWait(() -> created.set(new FluidModel("Fitted melt")));
		FluidModel model = created.get();
		TreeNode modelNode = null;
		TreeNode root = (TreeNode) find(treeForm, JTree.class).get(0).getModel().getRoot();
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i).toString().equals("Fitted melt")) {
				modelNode = root.getChildAt(i);
			}
		}
		TreeNode fittings = modelNode.getChildAt(2);

		// the Fittings card offers New Fitting; a blank name creates nothing
		Component card = select(fittings);
		assertTrue(card instanceof FittingRootNodeForm);
		SwingUtilities.invokeLater(() -> find((Container) card, AbstractButton.class).get(0).doClick(0));
		answer("   ", "OK");
		assertEquals(0, model.getFittingTasks().size());
		later(FluidModelAction.FITTING_NEW);
		answer(" Fit A ", "OK");
		assertEquals(1, model.getFittingTasks().size());
		assertEquals("Fit A", model.getFittingTasks().get(0).getName());
		assertEquals(1, fittings.getChildCount());
		FittingNode node = (FittingNode) fittings.getChildAt(0);
		Component form = select(node);
		assertTrue(form instanceof FittingTaskForm);

		// Run with no property: the reason is shown, nothing runs
		later(FluidModelAction.FITTING_RUN);
		answer(null, "OK");
		assertEquals("No property is included in the fitting", ((FittingTaskForm) form).getMessage());

		// a Maxwell mode fitted to G' and G'' of G = 1000 Pa: its form shows the fitted value
		FittingTask task = model.getFittingTasks().get(0);
		SwingUtilities.invokeAndWait(() -> {
			Mode mode = new Mode(ModeType.MAXWELL, model);
			mode.setMaterialParameter("G", 500, true);
			model.addProperty(new Property(PropertyType.SHEAR_STORAGE_MODULUS, model));
			model.addProperty(new Property(PropertyType.SHEAR_LOSS_MODULUS, model));
			for (FittingProperty fp : task.getFittingProperties()) {
				boolean storage = fp.getProperty().getPropertyType() == PropertyType.SHEAR_STORAGE_MODULUS;
				Curve curve = new Curve(Curve.EXPERIMENTAL_TYPE);
				curve.setName(storage ? "Gp tree" : "Gpp tree");
				for (int i = 0; i < 20; i++) {
					double w = 0.01 * Math.pow(1e4, i / 19.0);
					curve.add(w, storage ? 1000 * w * w / (1 + w * w) : 1000 * w / (1 + w * w), false);
				}
				fp.setCurve(curve);
			}
		});
		select(node);
		later(FluidModelAction.FITTING_RUN);
		for (int i = 0; i < 400 && (!task.isDone() || ((FittingTaskForm) form).isRunning()); i++) {
			Thread.sleep(50);
		}
		assertEquals("Done", ((FittingTaskForm) form).getMessage());
		Component modeForm = select(modelNode.getChildAt(0).getChildAt(1));
		String shown = null;
		for (JTextField field : find((Container) modeForm, JTextField.class)) {
			if ("G".equals(field.getToolTipText())) {
				shown = field.getText();
			}
		}
		assertEquals(1000, Double.parseDouble(shown), 10);

		boolean ask = SettingsManager.getInstance().getConfirmFittingTaskDelete();
		try {
			// with confirmation: No keeps the task, Yes deletes it
			SwingUtilities.invokeAndWait(() -> SettingsManager.getInstance().setConfirmFittingTaskDelete(true));
			select(node);
			later(FluidModelAction.FITTING_TASK_DELETE);
			answer(null, "No");
			assertEquals(1, model.getFittingTasks().size());
			// the tree selects the parent after a delete action, even a declined one
			select(node);
			later(FluidModelAction.FITTING_TASK_DELETE);
			answer(null, "Yes");
			assertEquals(0, model.getFittingTasks().size());
			assertEquals(0, fittings.getChildCount());

			// without confirmation it goes at once
			select(fittings);
			later(FluidModelAction.FITTING_NEW);
			answer("Fit B", "OK");
			SwingUtilities.invokeAndWait(() -> SettingsManager.getInstance().setConfirmFittingTaskDelete(false));
			select(fittings.getChildAt(0));
			SwingUtilities.invokeAndWait(() -> FluidModelAction.FITTING_TASK_DELETE.actionPerformed(
					new ActionEvent(treeForm, 0, "test")));
			assertEquals(0, model.getFittingTasks().size());
		} finally {
			SwingUtilities.invokeAndWait(() -> SettingsManager.getInstance().setConfirmFittingTaskDelete(ask));
		}
	}
}
