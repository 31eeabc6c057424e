/*
 * Takes a fitting task through the models tree of the shown frame: creating it from the Fittings
 * card and from the New Fitting action, running it first with no property and then on a Maxwell
 * mode with G' and G'' curves, and deleting it with and without confirmation. user.home points at
 * a temporary folder before the frame is shown and is restored after the class, once all models
 * have been deleted on the event thread. Actions that open a modal prompt are started with
 * invokeLater or later, and the prompt is answered from the test thread with answer, so the test
 * thread is not blocked on the dialog.
 */
package com.selrarex.fitting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.selrarex.gui.GuiTestSupport.act;
import static com.selrarex.gui.GuiTestSupport.answer;
import static com.selrarex.gui.GuiTestSupport.edt;
import static com.selrarex.gui.GuiTestSupport.find;
import static com.selrarex.gui.GuiTestSupport.later;
import static com.selrarex.gui.GuiTestSupport.nodeOf;
import static com.selrarex.gui.GuiTestSupport.select;
import static com.selrarex.gui.GuiTestSupport.showFrame;

import com.selrarex.event.FluidModelAction;
import com.selrarex.gui.FittingRootNodeForm;
import com.selrarex.gui.FittingTaskForm;
import com.selrarex.gui.tree.FittingNode;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.plot.Curve;
import com.selrarex.settings.SettingsManager;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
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
public class FittingTreeTest {

	/**
	 * A fresh folder used as user.home, removed by the rule after the class.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static String realHome;

	@BeforeClass
	public static void startFrame() throws Exception {
		// The real home is saved for restoreHome, and the property is changed before showFrame so
		// the frame starts with the temporary folder as home.
		realHome = System.getProperty("user.home");
		System.setProperty("user.home", home.getRoot().getAbsolutePath());
		showFrame();
	}

	@AfterClass
	public static void restoreHome() throws Exception {
		// All models are deleted on the event thread before user.home is restored.
		SwingUtilities.invokeAndWait(() -> FluidModel.deleteAll(FittingTreeTest.class));
		System.setProperty("user.home", realHome);
	}

	@Test
	public void newRunAndDeleteFitting() throws Exception {
		FluidModel model = edt(() -> new FluidModel("Fitted melt"));
		TreeNode modelNode = nodeOf(model);
		// Child 2 of a model node is its Fittings node; child 0 holds the mode node used further
		// down.
		TreeNode fittings = modelNode.getChildAt(2);

		// the Fittings card offers New Fitting; a blank name creates nothing
		Component card = select(fittings);
		assertTrue(card instanceof FittingRootNodeForm);
		// invokeLater, not invokeAndWait: the card's button opens a modal name prompt, which
		// answer then fills in from this thread.
		SwingUtilities.invokeLater(() -> find((Container) card, AbstractButton.class).get(0).doClick(0));
		// A blank name creates no task.
		answer("   ", "OK");
		assertEquals(0, model.getFittingTasks().size());
		later(FluidModelAction.FITTING_NEW);
		// " Fit A " is stored trimmed as "Fit A", and one node appears under Fittings.
		answer(" Fit A ", "OK");
		assertEquals(1, model.getFittingTasks().size());
		assertEquals("Fit A", model.getFittingTasks().get(0).getName());
		assertEquals(1, fittings.getChildCount());
		FittingNode node = (FittingNode) fittings.getChildAt(0);
		Component form = select(node);
		assertTrue(form instanceof FittingTaskForm);

		// Run with no property: the reason is shown, nothing runs
		later(FluidModelAction.FITTING_RUN);
		// Run shows only a message here, closed with OK; no text is entered.
		answer(null, "OK");
		assertEquals("No property is included in the fitting", ((FittingTaskForm) form).getMessage());

		// a Maxwell mode fitted to G' and G'' of G = 1000 Pa: its form shows the fitted value
		FittingTask task = model.getFittingTasks().get(0);
		SwingUtilities.invokeAndWait(() -> {
			Mode mode = new Mode(ModeType.MAXWELL, model);
			// G starts at 500 while the curves are for G = 1000 Pa and lambda = 1 s.
			mode.setMaterialParameter("G", 500, true);
			model.addProperty(new Property(PropertyType.SHEAR_STORAGE_MODULUS, model));
			model.addProperty(new Property(PropertyType.SHEAR_LOSS_MODULUS, model));
			for (FittingProperty fp : task.getFittingProperties()) {
				boolean storage = fp.getProperty().getPropertyType() == PropertyType.SHEAR_STORAGE_MODULUS;
				Curve curve = new Curve(Curve.EXPERIMENTAL_TYPE);
				curve.setName(storage ? "Gp tree" : "Gpp tree");
				for (int i = 0; i < 20; i++) {
					// 20 frequencies from 0.01 to 100 rad/s, evenly spaced in log w; with lambda =
					// 1, G' = 1000 w²/(1+w²) and G'' = 1000 w/(1+w²).
					double w = 0.01 * Math.pow(1e4, i / 19.0);
					curve.add(w, storage ? 1000 * w * w / (1 + w * w) : 1000 * w / (1 + w * w), false);
				}
				fp.setCurve(curve);
			}
		});
		select(node);
		later(FluidModelAction.FITTING_RUN);
		// Waits at most 400 * 50 ms = 20 s for the task to be done and the form to stop running.
		for (int i = 0; i < 400 && (!task.isDone() || ((FittingTaskForm) form).isRunning()); i++) {
			Thread.sleep(50);
		}
		assertEquals("Done", ((FittingTaskForm) form).getMessage());
		// Child 1 of the model's child 0 is the mode just added; its form field with tooltip "G"
		// must show the fitted value, 1000 within 10.
		Component modeForm = select(modelNode.getChildAt(0).getChildAt(1));
		String shown = null;
		for (JTextField field : find((Container) modeForm, JTextField.class)) {
			if ("G".equals(field.getToolTipText())) {
				shown = field.getText();
			}
		}
		assertEquals(1000, Double.parseDouble(shown), 10);

		// The confirmation setting is saved and restored in finally, so later tests see the
		// original value.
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
			// With confirmation off no dialog opens, so the delete is run through act with no
			// answer.
			SwingUtilities.invokeAndWait(() -> SettingsManager.getInstance().setConfirmFittingTaskDelete(false));
			select(fittings.getChildAt(0));
			act(FluidModelAction.FITTING_TASK_DELETE);
			assertEquals(0, model.getFittingTasks().size());
		} finally {
			SwingUtilities.invokeAndWait(() -> SettingsManager.getInstance().setConfirmFittingTaskDelete(ask));
		}
	}
}
