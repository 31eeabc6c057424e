/*
 * Fits one Maxwell mode to synthetic G' and G'' curves and checks that G and lambda come back near
 * 1000 Pa and 1 s with each solver. It also covers discarding the solution, constrained and
 * constant parameters, a WLF constant, linear and log error scales, a coupled multi-ramp property,
 * pause, restart and stop, and the refusals and failures before a run. build makes a fresh model,
 * task and form, deleting the previous model first; runAndWait starts the form on the event thread
 * and polls isRunning from the test thread until the run ends. After each test every open dialog
 * is disposed and the last model is deleted.
 */
package com.selrarex.fitting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.selrarex.gui.GuiTestSupport.button;
import static com.selrarex.gui.GuiTestSupport.edt;

import com.selrarex.SelraRex;
import com.selrarex.gui.FittingMonitorDialog;
import com.selrarex.gui.FittingTaskForm;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyType;
import com.selrarex.models.TemperatureDependence;
import com.selrarex.plot.Curve;

import java.awt.Window;
import java.io.StringWriter;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fitting a Maxwell mode (G = 500 Pa, lambda = 0.2 s) to G' and G'' curves of G = 1000 Pa,
 * lambda = 1 s, through FittingTask and its form, as the Fittings card drives them.
 */
public class FittingTaskTest {

	/**
	 * Incremented by maxwellCurve, build and the creep test, so each model and curve name gets a
	 * different suffix.
	 */
	private static int count = 0;

	/**
	 * The current model, its Maxwell mode, task and form; build replaces all four, and
	 * closeDialogsAndModel deletes the model.
	 */
	private FluidModel model;
	private Mode mode;
	private FittingTask task;
	private FittingTaskForm form;

	@BeforeClass
	public static void start() {
		SelraRex.initialise();
	}

	@After
	public void closeDialogsAndModel() throws Exception {
		// Runs on the event thread, so dialogs left open by a run or a refusal, such as the
		// Fitting message box, are closed before the next test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog) {
					w.dispose();
				}
			}
			if (model != null) {
				FluidModel.delete(this, model);
			}
		});
	}

	/** G' (storage) or G'' of a Maxwell element at 30 frequencies from 0.01 to 100 rad/s. */
	private static Curve maxwellCurve(boolean storage, double g, double lambda) {
		Curve curve = new Curve(Curve.EXPERIMENTAL_TYPE);
		curve.setName((storage ? "Gp" : "Gpp") + " measured " + (++count));
		for (int i = 0; i < 30; i++) {
			// Frequencies are evenly spaced in log w: i = 0 gives 0.01, i = 29 gives 0.01 * 1e4 =
			// 100, and each step is a factor of 1e4^(1/29), about 1.374.
			double w = 0.01 * Math.pow(1e4, i / 29.0);
			double a = lambda * w;
			// With a = lambda * w, G' = G a²/(1+a²) and G'' = G a/(1+a²); at a = 1 both equal G/2,
			// for example 500 Pa for G = 1000, lambda = 1 and w = 1 rad/s.
			curve.add(w, storage ? g * a * a / (1 + a * a) : g * a / (1 + a * a), false);
		}
		return curve;
	}

	/** The model, its task and form, with both curves included on the log scale and G, lambda free. */
	private void build() throws Exception {
		// A test that calls build twice deletes its first model here, so only the last is left for
		// the after-method.
		if (model != null) {
			FluidModel.delete(this, model);
		}
		model = new FluidModel("Fit model " + (++count));
		mode = new Mode(ModeType.MAXWELL, model);
		// The starting values 500 Pa and 0.2 s lie away from the target 1000 Pa and 1 s, so a fit
		// has to move both.
		mode.setMaterialParameter("G", 500, false);
		mode.setMaterialParameter("lambda", 0.2, false);
		Property storage = new Property(PropertyType.SHEAR_STORAGE_MODULUS, model);
		model.addProperty(storage);
		Property loss = new Property(PropertyType.SHEAR_LOSS_MODULUS, model);
		model.addProperty(loss);
		task = new FittingTask("Fitting", model);
		model.addFittingTask(task);
		// Both mode constraints are freed; index 1 is the lambda constraint, as
		// constrainedParameterStaysInsideItsBounds relies on.
		for (Constraint c : task.getFittingModeFromMode(mode).getConstraints()) {
			c.setState(Constraint.State.FREE);
		}
		// Every fitting property is included and log-scaled, and gets the curve for its own
		// property: the storage property gets G', the other gets G''.
		for (FittingProperty fp : task.getFittingProperties()) {
			boolean isStorage = fp.getProperty() == storage;
			fp.setIncludeInFitting(true);
			fp.setErrorScale(FittingProperty.ErrorScale.LOG.toString());
			fp.setCurve(maxwellCurve(isStorage, 1000, 1));
		}
		SwingUtilities.invokeAndWait(() -> form = new FittingTaskForm(task));
	}

	private void runAndWait() throws Exception {
		// The run starts on the event thread while the wait polls from the test thread, so the
		// event thread is not held during the run.
		SwingUtilities.invokeAndWait(() -> form.run());
		waitUntilDone(60000);
	}

	private void waitUntilDone(long millis) throws Exception {
		// Polls every 50 ms, reading isRunning on the event thread; past the deadline (60000 ms in
		// every call here) the test fails.
		long end = System.currentTimeMillis() + millis;
		while (true) {
			if (!edt(() -> form.isRunning())) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("fitting did not end");
			}
			Thread.sleep(50);
		}
	}

	private void fitWith(Class<? extends FittingTaskSolver> kind, double tolerance) throws Exception {
		build();
		FittingTaskSolver solver = null;
		// The last solver in the list that matches kind is used; if none matches, one is made with
		// its no-argument constructor and added.
		for (FittingTaskSolver s : task.getAvailableSolvers()) {
			if (kind.isInstance(s)) {
				solver = s;
			}
		}
		if (solver == null) {
			// as its comment says, the GA solver is added to the list by hand
			solver = kind.getDeclaredConstructor().newInstance();
			task.getAvailableSolvers().add(solver);
		}
		task.setSelectedSolver(solver);
		runAndWait();
		// With tolerance 0.01, G must lie within 1000 * 0.01 = 10 Pa of 1000, and lambda within
		// 0.01 of 1 s.
		assertEquals(kind.getSimpleName(), 1000, mode.getMaterialParameter("G"), 1000 * tolerance);
		assertEquals(kind.getSimpleName(), 1, mode.getMaterialParameter("lambda"), tolerance);
		assertEquals("Done", form.getMessage());
		// Once the run is done, no property's getCppProperty() may still hold experimental x
		// values.
		for (Property property : model.getProperties()) {
			assertNull(property.getCppProperty().getExperimentalX());
		}
	}

	@Test
	public void migradRecoversMaxwellParameters() throws Exception {
		fitWith(MigradFittingSolver.class, 0.01);
	}

	@Test
	public void simplexRecoversMaxwellParameters() throws Exception {
		// the monitor gets progress while the run goes, not only the 100 % at its end
		StringWriter reports = new StringWriter();
		// The monitor dialog's logger is raised to DEBUG and made non-additive so its reports go
		// only to the StringWriter; the finally block undoes all three changes.
		Logger monitorLog = Logger.getLogger(FittingMonitorDialog.class);
		WriterAppender appender = new WriterAppender(new SimpleLayout(), reports);
		monitorLog.setLevel(Level.DEBUG);
		monitorLog.setAdditivity(false);
		monitorLog.addAppender(appender);
		try {
			fitWith(SimplexFittingSolver.class, 0.01);
		} finally {
			monitorLog.removeAppender(appender);
			monitorLog.setAdditivity(true);
			monitorLog.setLevel(null);
		}
		// Splitting on " %, gain " yields more than two parts only if the text holds at least two
		// progress reports.
		assertTrue(reports.toString(), reports.toString().split(" %, gain ").length > 2);
	}

	@Test
	public void scanRecoversMaxwellParameters() throws Exception {
		fitWith(ScanFittingSolver.class, 0.01);
	}

	@Test
	public void geneticAlgorithmRecoversMaxwellParametersWhenAdded() throws Exception {
		fitWith(GAFittingSolver.class, 0.01);
	}

	@Test
	public void withoutKeepSolutionTheStartingValuesStay() throws Exception {
		build();
		// With keepSolverSolution false, the starting 500 and 0.2 must remain exactly, with
		// tolerance 0.
		task.setKeepSolverSolution(false);
		runAndWait();
		assertEquals(500, mode.getMaterialParameter("G"), 0);
		assertEquals(0.2, mode.getMaterialParameter("lambda"), 0);
	}

	@Test
	public void constrainedParameterStaysInsideItsBounds() throws Exception {
		build();
		Constraint lambda = task.getFittingModeFromMode(mode).getConstraints().get(1);
		// lambda is bounded to 0.01..0.5 with a strict maximum; the target 1 s lies above that
		// range, so the fit must end just under 0.5.
		lambda.setState(Constraint.State.CONSTRAINED);
		lambda.setMinSet(true);
		lambda.setMin(0.01);
		lambda.setMaxSet(true);
		lambda.setMax(0.5);
		lambda.setMaxStrict(true);
		runAndWait();
		double value = mode.getMaterialParameter("lambda");
		assertTrue("lambda = " + value, value > 0.49 && value < 0.5);

		// a parameter held constant does not move
		build();
		task.getFittingModeFromMode(mode).getConstraints().get(1).setState(Constraint.State.CONSTANT);
		runAndWait();
		assertEquals(0.2, mode.getMaterialParameter("lambda"), 0);
	}

	@Test
	public void wlfConstantFittedFromCurvesAtAnotherTemperature() throws Exception {
		build();
		TemperatureDependence wlf = null;
		for (TemperatureDependence td : model.getAvailableTemperatureDependences()) {
			// The WLF dependence is picked by its toString among those the model offers.
			if ("WLF".equals(td.toString())) {
				wlf = td;
			}
		}
		assertNotNull(wlf);
		model.setTemperatureDependence(wlf);
		double t0 = wlf.getParameter("T0");
		double c2 = wlf.getParameter("C2");
		// measured 20 K above T0 with C1 = 8.86: relaxation times shifted by aT
		double shift = Math.pow(10, -8.86 * 20 / (c2 + 20));
		// C1 starts at 5.0, away from 8.86, and is the only free constraint; the mode is set to
		// the reference G = 1000 and lambda = 1 and held constant, so only C1 can match the
		// shifted curves.
		wlf.setParameter("C1", 5.0, false);
		mode.setMaterialParameter("G", 1000, false);
		mode.setMaterialParameter("lambda", 1, false);
		for (Constraint c : task.getFittingModeFromMode(mode).getConstraints()) {
			c.setState(Constraint.State.CONSTANT);
		}
		for (FittingProperty fp : task.getFittingProperties()) {
			// Each property is measured 20 K above T0.
			fp.getProperty().setTemperature(t0 + 20);
			fp.setCurve(maxwellCurve(fp.getProperty().getPropertyType() == PropertyType.SHEAR_STORAGE_MODULUS, 1000, shift));
		}
		FittingTemperatureDependence ftd = task.getFittingTemperatureDependence();
		assertTrue(ftd.getTemperatureDependence() == wlf);
		for (Constraint c : ftd.getConstraints()) {
			c.setState("C1".equals(c.getName()) ? Constraint.State.FREE : Constraint.State.CONSTANT);
		}
		runAndWait();
		assertEquals(8.86, wlf.getParameter("C1"), 0.01);
	}

	@Test
	public void linearScaleAndNonPositiveLogPoints() throws Exception {
		// linear (relative) errors recover the parameters too
		build();
		for (FittingProperty fp : task.getFittingProperties()) {
			fp.setErrorScale(FittingProperty.ErrorScale.LINEAR.toString());
		}
		runAndWait();
		assertEquals(1000, mode.getMaterialParameter("G"), 10);
		// A best cost under 1e-8 shows an almost exact fit of the noise-free curves.
		assertTrue(task.cppTask.getBestCost() < 1e-8);

		// on the log scale a non-positive measured value costs 1e6 and the rest is still fitted
		build();
		// Adds the point (1000, -1) to the first property's curve; the best cost must be 1e6
		// within 1, so the remaining points contribute almost nothing while G is still fitted to
		// within 10.
		task.getFittingProperties().get(0).getCurve().add(1e3, -1, false);
		runAndWait();
		assertEquals(1000, mode.getMaterialParameter("G"), 10);
		assertEquals(1e6, task.cppTask.getBestCost(), 1);
	}

	@Test
	public void coupledMultiRampPropertyIsFitted() throws Exception {
		// The model is built here rather than by build: one Maxwell mode with G = 1000 and one
		// multi-ramp shear-rate property with two kinematic parameters, the second set to 500.
		model = new FluidModel("Creep model " + (++count));
		mode = new Mode(ModeType.MAXWELL, model);
		mode.setMaterialParameter("G", 1000, false);
		Property creep = new Property(PropertyType.MULTI_RAMP_SHEAR_RATE, model);
		model.addProperty(creep);
		creep.setKinematicParameterCount(2);
		creep.setKinematicParameter(1, 500.0, false);
		assertTrue(creep.requiresCoupledSolver());
		// the measured shear rate: the program's own creep solution for lambda = 1 s
		Curve curve = new Curve(Curve.EXPERIMENTAL_TYPE);
		curve.setName("creep " + count);
		// Only the x values matter: 15 points from 0.1 to 0.1 + 0.2 * 14 = 2.9, each with y 0.
		for (int i = 0; i < 15; i++) {
			curve.add(0.1 + 0.2 * i, 0, false);
		}
		creep.setExperimentalCurve(curve);
		creep.solveCoupled(model);
		Curve measured = new Curve(Curve.EXPERIMENTAL_TYPE);
		measured.setName("creep measured " + count);
		// The solved points are copied into a new curve that serves as the measured data.
		for (int i = 0; i < creep.getCount(); i++) {
			measured.add(creep.getPropertyX(i), creep.getPropertyY(i), false);
		}
		// lambda is moved to 0.3 before the task is made, so the fit must bring it back to 1 s;
		// constraint 0, G, is held constant.
		mode.setMaterialParameter("lambda", 0.3, false);
		task = new FittingTask("Creep fitting", model);
		model.addFittingTask(task);
		task.getFittingModeFromMode(mode).getConstraints().get(0).setState(Constraint.State.CONSTANT);
		task.getFittingProperties().get(0).setCurve(measured);
		SwingUtilities.invokeAndWait(() -> form = new FittingTaskForm(task));
		runAndWait();
		assertEquals(1, mode.getMaterialParameter("lambda"), 0.01);
	}

	@Test
	public void pauseHoldsTheRunAndRestartAndStopEndIt() throws Exception {
		build();
		// The GA solver is selected for this run without being added to the available list.
		task.setSelectedSolver(new GAFittingSolver());
		SwingUtilities.invokeAndWait(() -> {
			form.run();
			// Run and Pause are clicked in one event-thread task, so the pause takes effect before
			// the test thread checks again.
			button(FittingMonitorDialog.getCurrent(), "Pause").doClick(0);
		});
		Thread.sleep(1500);
		assertTrue("a paused fitting stays running", edt(() -> form.isRunning()));
		SwingUtilities.invokeAndWait(() -> button(FittingMonitorDialog.getCurrent(), "Restart").doClick(0));
		waitUntilDone(60000);
		assertEquals(1000, mode.getMaterialParameter("G"), 10);
		// When the run has ended, no monitor dialog is current.
		assertTrue(FittingMonitorDialog.getCurrent() == null);

		// stopped at once: no error, the model keeps usable values and can be fitted again
		build();
		SwingUtilities.invokeAndWait(() -> {
			form.run();
			button(FittingMonitorDialog.getCurrent(), "Stop").doClick(0);
		});
		waitUntilDone(60000);
		double g = mode.getMaterialParameter("G");
		// After a stop at once, G must be positive and finite.
		assertTrue(g > 0 && !Double.isInfinite(g));
		assertEquals("Done", form.getMessage());
		// A second run on the same model and form after a stop must still reach G near 1000.
		runAndWait();
		assertEquals(1000, mode.getMaterialParameter("G"), 10);
	}

	/**
	 * Returns the first visible dialog titled "Fitting", or null; it shows that a refused run
	 * displayed its message.
	 */
	private static JDialog messageBox() {
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isVisible() && "Fitting".equals(((JDialog) w).getTitle())) {
				return (JDialog) w;
			}
		}
		return null;
	}

	@Test
	public void runRefusesWithoutIncludedPropertyOrCurve() throws Exception {
		build();
		// Without a curve on the first property, run refuses, sets its message and shows a dialog.
		task.getFittingProperties().get(0).setCurve(null);
		SwingUtilities.invokeAndWait(() -> form.run());
		assertFalse(form.isRunning());
		assertTrue(form.getMessage(), form.getMessage().startsWith("Experimental Curve is not defined"));
		assertNotNull(messageBox());

		// With no property included the message changes, and G keeps its starting 500.
		for (FittingProperty fp : task.getFittingProperties()) {
			fp.setIncludeInFitting(false);
		}
		SwingUtilities.invokeAndWait(() -> form.run());
		assertFalse(form.isRunning());
		assertEquals("No property is included in the fitting", form.getMessage());
		assertEquals(500, mode.getMaterialParameter("G"), 0);
	}

	@Test
	public void taskWithNothingToOptimiseOrNoRoomFails() throws Exception {
		build();
		for (Constraint c : task.getFittingModeFromMode(mode).getConstraints()) {
			c.setState(Constraint.State.CONSTANT);
		}
		// preOptimisation and minimise are called directly, without the form, so minimise's
		// IllegalStateException reaches the test.
		task.preOptimisation();
		try {
			task.cppTask.minimise();
			fail("nothing to optimise");
		} catch (IllegalStateException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("No parameter to optimise"));
		}

		Constraint g = task.getFittingModeFromMode(mode).getConstraints().get(0);
		// G constrained to a minimum of 2000 above a maximum of 1000 makes preOptimisation itself
		// throw.
		g.setState(Constraint.State.CONSTRAINED);
		g.setMinSet(true);
		g.setMin(2000.0);
		g.setMaxSet(true);
		g.setMax(1000.0);
		try {
			task.preOptimisation();
			fail("min above max");
		} catch (IllegalStateException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("leave no room"));
		}
	}
}
