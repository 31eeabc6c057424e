/*
 * Runs the test-project generator after LicenseManager.initialise(null). It checks that nothing
 * containing "Exception" reaches the root log, then checks the one fluid model the generator adds:
 * its mode parameters and its four properties in order. The other test has no assertion. It passes
 * when calculateAllPropertiesAndSaveInFitting returns without throwing for a model with a mode but
 * no fitting task and for one with a fitting task but no mode.
 */
package com.selrarex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrarex.fitting.FittingTask;
import com.selrarex.licensing.LicenseManager;
import com.selrarex.models.FluidModel;
import com.selrarex.models.Mode;
import com.selrarex.models.ModeType;
import com.selrarex.models.Property;
import com.selrarex.models.PropertyOutputsType;
import com.selrarex.models.PropertyType;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Test;

/**
 * Development > Generate Test Project, under the demo licence.
 */
public class ProjectGeneratorTest {

	/**
	 * JUnit makes a new instance for each test method, so this snapshot holds the models present
	 * just before that test ran.
	 */
	private final List<FluidModel> before = new ArrayList<FluidModel>(FluidModel.getFluidModels());

	@After
	public void deleteModels() {
		// Deletes every model that is not in the snapshot, so models a test adds do not reach the
		// next test.
		for (FluidModel model : new ArrayList<FluidModel>(FluidModel.getFluidModels()))
			if (!before.contains(model))
				FluidModel.delete(this, model);
	}

	@Test
	public void generatesTheTestProject() throws Exception {
		LicenseManager.initialise(null);
		// what the log receives, exceptions with their stack traces
		StringWriter log = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getRootLogger().addAppender(appender);
		try {
			new ProjectGenerator().generateTestProject();
		} finally {
			// Removed in finally, so the appender stops collecting even when generation throws.
			Logger.getRootLogger().removeAppender(appender);
		}
		// The whole log is the failure message, so a logged stack trace shows in the report.
		assertFalse(log.toString(), log.toString().contains("Exception"));

		List<FluidModel> added = new ArrayList<FluidModel>(FluidModel.getFluidModels());
		// What remains are the models the generator added; exactly one is expected.
		added.removeAll(before);
		assertEquals(1, added.size());
		FluidModel model = added.get(0);
		assertEquals(ModeType.DCPP.getName(), model.getName());

		assertEquals(1, model.getModes().size());
		Mode mode = model.getModes().get(0);
		// Material parameter 0 must be 125 and parameter 4 must be 0.20.
		assertEquals(125, mode.getMaterialParameter(0), 1e-12);
		assertEquals(0.20, mode.getMaterialParameter(4), 1e-12);

		List<Property> properties = model.getProperties();
		assertEquals(4, properties.size());
		assertEquals(PropertyType.TENSILE_STRESS_GROWTH_COEFFICIENT, properties.get(0).getPropertyType());
		assertEquals(PropertyType.STEADY_SHEAR_VISCOSITY, properties.get(1).getPropertyType());
		assertEquals(PropertyType.SHEAR_LOSS_MODULUS, properties.get(2).getPropertyType());
		Property ramps = properties.get(3);
		assertEquals(PropertyType.MULTI_RAMP_SHEAR_RATE, ramps.getPropertyType());
		// Six kinematic parameters, of which index 4 (the fifth) must be 101.
		assertEquals(6, ramps.getKinematicParameterCount());
		assertEquals(101, ramps.getKinematicParameter(4), 1e-12);
		assertTrue(ramps.isOutputTypeSelected(PropertyOutputsType.T12));
		assertTrue(ramps.isUsable() && ramps.isValid().t1);
	}

	@Test
	public void refreshPassesOverModelsWithoutModeOrFittingTask() throws Exception {
		LicenseManager.initialise(null);
		new Mode(ModeType.WHITE_METZNER, new FluidModel("White-Metzner"));
		FluidModel empty = new FluidModel("Empty");
		empty.addFittingTask(new FittingTask("Fit", empty));
		// No assertion follows: the test fails only if this call throws.
		new ProjectGenerator().calculateAllPropertiesAndSaveInFitting();
	}
}
