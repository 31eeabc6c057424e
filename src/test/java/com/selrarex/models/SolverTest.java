/*
 * Tests the rheological solver as the models package drives it. Modes built with parameter values,
 * properties whose mixed parameters set a grid of x values, and a temperature dependence are
 * solved, and the y values are compared with closed forms: Maxwell moduli, generalised Newtonian
 * viscosity laws and temperature shift factors. The helpers build each piece outside any fluid
 * model, and solve feeds the modes in order with recompute only for the first, so the modes'
 * results add. The later tests go through FluidModel.solveAndPlot into a Plot. The static
 * integrator settings and every model a test creates are reset afterwards.
 */
package com.selrarex.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIllegalArgumentException;
import com.selrarex.exceptions.CPPIntegratorException;
import com.selrarex.fitting.Constraint;
import com.selrarex.plot.Curve;
import com.selrarex.plot.Plot;
import com.selrarex.settings.Settings;
import com.selrarex.wrapper.IntegrationMethod;
import com.selrarex.wrapper.IntegratorInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The solver (com.selrarex.wrapper) as the program joins it: modes, properties and temperature
 * dependences of the models package, and FluidModel.solveAndPlot drawing into a Plot.
 */
public class SolverTest {

    /**
     * Relative tolerance for assertRelative, taken as a fraction of the expected value.
     */
    private static final double TOL = 1e-6;

    /**
     * Snapshot of the registered models when this instance is built; JUnit builds one instance for
     * each test, so it lists what existed before that test.
     */
    private final List<FluidModel> before = new ArrayList<FluidModel>(FluidModel.getFluidModels());

    @After
    public void cleanUp() {
        // First clears any integrator settings a test set statically, then deletes only the models
        // created since the snapshot.
        IntegratorInterface.setSETTINGS(null);
        // Walks a copy, so the loop does not depend on what delete does to the registry.
        for (FluidModel model : new ArrayList<FluidModel>(FluidModel.getFluidModels())) {
            if (!before.contains(model)) {
                FluidModel.delete(this, model);
            }
        }
    }

    /**
     * Builds a temperature dependence from its type name alone; an unknown name throws, as
     * everyTemperatureDependenceIsRebuiltByName checks.
     */
    static TemperatureDependence td(String type) {
        TemperatureDependence td = new TemperatureDependence();
        td.setType(type);
        return td;
    }

    /** A mode outside any model (a demo model takes one mode only). */
    static Mode mode(ModeType type, double... values) {
        // Values are set by index, in the order the mode type declares its parameters, with false
        // as the last argument. With true, the FENE-P test below sees a bound enforced.
        Mode mode = new Mode();
        mode.setModeType(type);
        for (int i = 0; i < values.length; i++) {
            mode.setMaterialParameter(i, values[i], false);
        }
        return mode;
    }

    /**
     * A property with no owning model and a grid of n points from x0 to xf on a Linear or
     * Logarithmic scale. For example, 0.01 to 100 with 5 points on a log scale gives 0.01, 0.1, 1,
     * 10, 100.
     */
    static Property property(PropertyType type, double x0, double xf, int n, String scale) {
        Property p = new Property(type, null);
        p.setMixedParameterValue(MixedParameterDefinition.X0, x0);
        p.setMixedParameterValue(MixedParameterDefinition.XF, xf);
        p.setMixedParameterValue(MixedParameterDefinition.NBR_PTS, n);
        p.setMixedParameterValue(MixedParameterDefinition.SCALE, scale);
        return p;
    }

    /** Solves the modes in turn, the first with recompute, as FluidModel.solveAndPlot does. */
    static Property solve(Property p, TemperatureDependence td, Mode... modes) {
        // Recompute is true only for index 0, so the first mode clears earlier results and each
        // later mode adds its contribution at the same points.
        for (int i = 0; i < modes.length; i++) {
            p.solve(modes[i], td, i == 0);
        }
        return p;
    }

    static void assertRelative(double expected, double actual, double tolerance) {
        // The tolerance scales with the expected value's magnitude, so an expected 0 demands an
        // exact match.
        assertEquals(expected, actual, Math.abs(expected) * tolerance);
    }

    @Test
    public void maxwellModuliAndSteadyShear() {
        // Values 1000 and 1: at w = 1 both moduli are 1000 * 1 / (1 + 1) = 500, and at w = 10 the
        // storage modulus is 1000 * 100 / 101 ≈ 990.1.
        Mode maxwell = mode(ModeType.MAXWELL, 1000, 1);
        Property storage = solve(property(PropertyType.SHEAR_STORAGE_MODULUS, 1, 10, 2, "Linear"), td("None"), maxwell);
        Property loss = solve(property(PropertyType.SHEAR_LOSS_MODULUS, 1, 10, 2, "Linear"), td("None"), maxwell);
        assertEquals(2, storage.getCount());
        assertEquals(1, storage.getPropertyX(0), 0);
        assertRelative(500, storage.getPropertyY(0), TOL);
        assertRelative(500, loss.getPropertyY(0), TOL);
        assertRelative(1000 * 100.0 / 101, storage.getPropertyY(1), TOL);

        // Five log points from 0.01 to 100 are a decade apart, so x(1) is 0.1. Viscosity 1000 and
        // first coefficient 2000 stay flat at every point, and the second coefficient is 0.
        Property eta = solve(property(PropertyType.STEADY_SHEAR_VISCOSITY, 0.01, 100, 5, "Logarithmic"), td("None"), maxwell);
        Property psi1 = solve(property(PropertyType.FIRST_NORMAL_STRESS_COEFFICIENT, 0.01, 100, 5, "Logarithmic"), td("None"), maxwell);
        Property psi2 = solve(property(PropertyType.SECOND_NORMAL_STRESS_COEFFICIENT, 0.01, 100, 5, "Logarithmic"), td("None"), maxwell);
        assertEquals(5, eta.getCount());
        assertRelative(0.1, eta.getPropertyX(1), 1e-12);
        for (int i = 0; i < 5; i++) {
            assertRelative(1000, eta.getPropertyY(i), TOL);
            assertRelative(2000, psi1.getPropertyY(i), TOL);
            assertEquals(0, psi2.getPropertyY(i), 1e-6);
            // the output T12 is the shear stress
            assertRelative(1000 * eta.getPropertyX(i), eta.getOutputY(PropertyOutputsType.T12, i), TOL);
        }
    }

    @Test
    public void gridsFollowTheMixedParameters() {
        // Every property type's defaults must be consistent: a Logarithmic grid from 0.01 for
        // steady or linear types, and a Linear grid from 0 for the rest.
        for (PropertyType type : PropertyType.getPropertyTypes()) {
            Property p = new Property(type, null);
            assertEquals(type.getName(), "", p.checkMixedParametersConsistency());
            boolean rateBased = type.isSteady() || type.isLinear();
            assertEquals(rateBased ? "Logarithmic" : "Linear", p.getMixedParameterValue(MixedParameterDefinition.SCALE));
            assertEquals(rateBased ? 0.01 : 0, ((Number) p.getMixedParameterValue(MixedParameterDefinition.X0)).doubleValue(), 0);
        }
        Mode maxwell = mode(ModeType.MAXWELL, 1000, 1);
        // a rate of 0 gives no point
        Property linear = solve(property(PropertyType.STEADY_SHEAR_VISCOSITY, 0, 3, 4, "Linear"), td("None"), maxwell);
        // Four linear points 0, 1, 2, 3 lose the 0, leaving three that start at 1.
        assertEquals(3, linear.getCount());
        assertEquals(1, linear.getPropertyX(0), 1e-12);
        // a logarithmic grid from 0 starts three decades below xf
        Property log = solve(property(PropertyType.SHEAR_LOSS_MODULUS, 0, 100, 3, "Logarithmic"), td("None"), maxwell);
        // Three decades below 100 is 0.1, so three log points run 0.1, about 3.16, then 100.
        assertEquals(0.1, log.getPropertyX(0), 1e-12);
        assertEquals(100, log.getPropertyX(2), 1e-9);
        // an experimental curve replaces the grid: the model is computed at its x
        Curve curve = new Curve(Curve.EXPERIMENTAL_TYPE);
        // The curve's x values 0.5 and 2 replace the grid, and the y values passed in play no part
        // in the model result.
        curve.setName("data");
        curve.add(0.5, 1, false);
        curve.add(2, 1, false);
        log.setExperimentalCurve(curve);
        solve(log, td("None"), maxwell);
        assertEquals(2, log.getCount());
        assertEquals(0.5, log.getPropertyX(0), 0);
        // Loss modulus at 0.5: 1000 * 0.5 / (1 + 0.25) = 400.
        assertRelative(1000 * 0.5 / 1.25, log.getPropertyY(0), TOL);
    }

    @Test
    public void maxwellTransientAndExtension() {
        Mode maxwell = mode(ModeType.MAXWELL, 1000, 1);
        // Eleven linear points from 0 to 5 are 0.5 apart. The growth coefficient is 1000 (1 -
        // e^-t), which starts at 0, hence an absolute tolerance below, since assertRelative would
        // demand exactness at t = 0.
        Property growth = solve(property(PropertyType.SHEAR_STRESS_GROWTH_COEFFICIENT, 0, 5, 11, "Linear"), td("None"), maxwell);
        assertEquals(11, growth.getCount());
        for (int i = 0; i < 11; i++) {
            double t = growth.getPropertyX(i);
            assertEquals(1000 * (1 - Math.exp(-t)), growth.getPropertyY(i), 1e-6 * 1000);
        }
        Property tensile = solve(property(PropertyType.TENSILE_VISCOSITY, 0.1, 0.2, 2, "Linear"), td("None"), maxwell);
        // At strain rate 0.1: 3000 / (0.8 * 1.1) ≈ 3409.
        assertRelative(3 * 1000 / ((1 - 2 * 0.1) * (1 + 0.1)), tensile.getPropertyY(0), TOL);
        // the transient tends to it
        Property tensileGrowth = property(PropertyType.TENSILE_STRESS_GROWTH_COEFFICIENT, 0, 60, 2, "Linear");
        // At strain rate 0.1, by t = 60 the transient is within 1e-5 of that steady tensile
        // viscosity.
        tensileGrowth.setKinematicParameter("Strain Rate", 0.1, false);
        solve(tensileGrowth, td("None"), maxwell);
        assertRelative(tensile.getPropertyY(0), tensileGrowth.getPropertyY(1), 1e-5);
    }

    @Test
    public void twoMaxwellModesAdd() {
        Mode first = mode(ModeType.MAXWELL, 1000, 1);
        // Values 100 and 0.1 give (0.1 w)^2 = 0.01 w^2 in the second term of the expected storage
        // modulus. Summed viscosities are 1000 * 1 + 100 * 0.1 = 1010.
        Mode second = mode(ModeType.MAXWELL, 100, 0.1);
        Property storage = solve(property(PropertyType.SHEAR_STORAGE_MODULUS, 0.1, 100, 4, "Logarithmic"), td("None"), first, second);
        Property eta = solve(property(PropertyType.STEADY_SHEAR_VISCOSITY, 1, 2, 2, "Linear"), td("None"), first, second);
        for (int i = 0; i < storage.getCount(); i++) {
            double w = storage.getPropertyX(i);
            double expected = 1000 * w * w / (1 + w * w) + 100 * 0.01 * w * w / (1 + 0.01 * w * w);
            assertRelative(expected, storage.getPropertyY(i), TOL);
        }
        assertRelative(1010, eta.getPropertyY(0), TOL);
        // recompute clears what the earlier solve stored
        solve(storage, td("None"), second);
        // With the second mode alone at x(0) = 0.1: 100 * 0.0001 / 1.0001, with nothing left from
        // the first mode.
        assertRelative(100 * 0.01 * 0.01 / (1 + 0.01 * 0.01), storage.getPropertyY(0), TOL);
    }

    @Test
    public void generalisedNewtonianLaws() {
        double g = 4;
        // The power law is checked at rate 100, where 10 * 100^-0.5 = 1. The rest are checked at
        // rate 4; Bingham, for one, gives 2 + 50 / 4 = 14.5.
        assertRelative(1, viscosity(mode(ModeType.POWER_LAW, 10, 0.5), 100), TOL);
        assertRelative(1000 / (1 + Math.pow(2 * g, 1 - 0.4)), viscosity(mode(ModeType.CROSS, 1000, 2, 0.4), g), TOL);
        assertRelative(5 + 995 * Math.pow(1 + Math.pow(0.5 * g, 2), (0.3 - 1) / 2),
                viscosity(mode(ModeType.BIRD_CARREAU_YASUDA, 1000, 5, 0.5, 0.3, 2), g), TOL);
        assertRelative(2 + 50 / g, viscosity(mode(ModeType.BINGHAM, 50, 2), g), TOL);
        assertRelative(3 * Math.pow(g, -0.6) + 50 / g, viscosity(mode(ModeType.HERSCHEL_BULKLEY, 50, 3, 0.4), g), TOL);
        assertRelative(Math.pow(10, 3 - 0.5 * Math.log10(g) + 0.1 * Math.log10(g) * Math.log10(g)),
                viscosity(mode(ModeType.LOG_LOG, 3, -0.5, 0.1), g), TOL);

        // no memory, no normal stress in shear, Trouton ratio 3, viscous in SAOS
        Mode power = mode(ModeType.POWER_LAW, 10, 0.5);
        Property growth = property(PropertyType.SHEAR_STRESS_GROWTH_COEFFICIENT, 0, 1, 3, "Linear");
        // Shear rate 100 on times 0, 0.5 and 1: 0 at t = 0, then at once the steady viscosity 1
        // with no build-up.
        growth.setKinematicParameter("Shear Rate", 100, false);
        solve(growth, td("None"), power);
        assertEquals(0, growth.getPropertyY(0), 0);
        assertRelative(1, growth.getPropertyY(1), TOL);
        Property psi1 = solve(property(PropertyType.FIRST_NORMAL_STRESS_COEFFICIENT, 1, 2, 2, "Linear"), td("None"), power);
        assertEquals(0, psi1.getPropertyY(0), 0);
        Property tensile = solve(property(PropertyType.TENSILE_VISCOSITY, 1, 2, 2, "Linear"), td("None"), power);
        // Three times the viscosity at sqrt(3) times the strain rate 1: 3 * 10 * 3^-0.25 ≈ 22.8.
        assertRelative(3 * 10 * Math.pow(Math.sqrt(3), -0.5), tensile.getPropertyY(0), TOL);
        Property loss = solve(property(PropertyType.SHEAR_LOSS_MODULUS, 100, 200, 2, "Linear"), td("None"), power);
        Property storage = solve(property(PropertyType.SHEAR_STORAGE_MODULUS, 100, 200, 2, "Linear"), td("None"), power);
        // Loss modulus is eta(100) * 100 = 1 * 100 at w = 100, and storage is exactly 0.
        assertRelative(100, loss.getPropertyY(0), TOL);
        assertEquals(0, storage.getPropertyY(0), 0);
    }

    static double viscosity(Mode mode, double rate) {
        // Two points, rate and 2 * rate; only the value at rate is returned.
        return solve(property(PropertyType.STEADY_SHEAR_VISCOSITY, rate, 2 * rate, 2, "Linear"), td("None"), mode)
                .getPropertyY(0);
    }

    @Test
    public void giesekusShearThinsWithNegativeSecondNormalStress() {
        Mode giesekus = mode(ModeType.GIESEKUS, 1000, 1, 0.5);
        Property eta = solve(property(PropertyType.STEADY_SHEAR_VISCOSITY, 0.01, 100, 6, "Logarithmic"), td("None"), giesekus);
        // Each of six log points from 0.01 to 100 must have a lower viscosity than the one before;
        // at 0.01 it is still within 0.1 % of 1000.
        for (int i = 1; i < eta.getCount(); i++) {
            assertTrue(eta.getPropertyY(i) < eta.getPropertyY(i - 1));
        }
        assertRelative(1000, eta.getPropertyY(0), 1e-3);
        Property psi1 = solve(property(PropertyType.FIRST_NORMAL_STRESS_COEFFICIENT, 1e-3, 1, 2, "Linear"), td("None"), giesekus);
        Property psi2 = solve(property(PropertyType.SECOND_NORMAL_STRESS_COEFFICIENT, 1e-3, 1, 2, "Linear"), td("None"), giesekus);
        // At rate 1e-3 the second-to-first coefficient ratio is -0.25, half of the third value 0.5
        // with its sign reversed.
        assertRelative(-0.25, psi2.getPropertyY(0) / psi1.getPropertyY(0), 1e-3);
    }

    @Test
    public void temperatureShift() {
        Mode maxwell = mode(ModeType.MAXWELL, 1000, 1);
        TemperatureDependence wlf = td("WLF");
        assertEquals(8.86, wlf.getParameter("C1"), 0);
        Property eta = property(PropertyType.STEADY_SHEAR_VISCOSITY, 1, 2, 2, "Linear");
        eta.setTemperature(308.15);
        solve(eta, wlf, maxwell);
        // 308.15 is 10 above the 298.15 where Arrhenius gives no shift below. The expected factor
        // is 10^(-88.6 / 111.6) ≈ 0.161 times the viscosity 1000.
        assertRelative(1000 * Math.pow(10, -8.86 * 10 / 111.6), eta.getPropertyY(0), TOL);
        // the modulus is not shifted, the relaxation time is
        Property storage = property(PropertyType.SHEAR_STORAGE_MODULUS, 1, 2, 2, "Linear");
        storage.setTemperature(308.15);
        solve(storage, wlf, maxwell);
        // l is the shifted relaxation time times w = 1, so the storage modulus is 1000 l^2 / (1 +
        // l^2), with 1000 unchanged.
        double l = Math.pow(10, -8.86 * 10 / 111.6);
        assertRelative(1000 * l * l / (1 + l * l), storage.getPropertyY(0), TOL);

        // Arrhenius, at T and at T0
        TemperatureDependence arrhenius = td("Arrhenius");
        arrhenius.setParameter("Ea", 40000, false);
        // At 308.15 the exponent is 40000 / 8.314462618 * (-1.088e-4) ≈ -0.524, so aT ≈ 0.592.
        double aT = Math.exp(40000 / 8.314462618 * (1 / 308.15 - 1 / 298.15));
        solve(eta, arrhenius, maxwell);
        assertRelative(1000 * aT, eta.getPropertyY(0), 1e-5);
        // Back at 298.15 the factor is exp(0) = 1.
        eta.setTemperature(298.15);
        solve(eta, arrhenius, maxwell);
        assertRelative(1000, eta.getPropertyY(0), TOL);

        // the shear stress kind also shifts the rate of a GN mode: eta(rate, T) = aT eta(aT rate)
        TemperatureDependence shear = td("Arrhenius Approximate Shear Stress");
        TemperatureDependence plain = td("Arrhenius Approximate");
        assertTrue(shear.isValidForGNOnly());
        assertFalse(plain.isValidForGNOnly());
        Mode power = mode(ModeType.POWER_LAW, 10, 0.5);
        // 0.05 * 10 ≈ 0.5, so the factor is exp(-0.5) ≈ 0.607. The plain kind scales eta(100) = 1,
        // while the shear-stress kind also feeds about 60.7 to the power law, giving ≈ 0.779.
        double shift = Math.exp(-0.05 * 10);
        Property gn = property(PropertyType.STEADY_SHEAR_VISCOSITY, 100, 200, 2, "Linear");
        gn.setTemperature(308.15);
        assertRelative(shift * 1, solve(gn, plain, power).getPropertyY(0), TOL);
        assertRelative(shift * 10 * Math.pow(shift * 100, -0.5), solve(gn, shear, power).getPropertyY(0), TOL);

        TemperatureDependence fulcher = td("Fulcher");
        Property fe = property(PropertyType.STEADY_SHEAR_VISCOSITY, 1, 2, 2, "Linear");
        fe.setTemperature(350);
        // At 350 the exponent is 1000 / 150 - 1000 / 98.15 ≈ -3.52, so the viscosity is about 1000
        // * 3.0e-4.
        assertRelative(1000 * Math.pow(10, 1000 / 150.0 - 1000 / 98.15), solve(fe, fulcher, maxwell).getPropertyY(0), 1e-5);
    }

    @Test
    public void everyTemperatureDependenceIsRebuiltByName() {
        int shearStressKinds = 0;
        for (TemperatureDependence available : TemperatureDependence.getAllTemperatureDependences()) {
            // Rebuilt from its name alone, each kind must match the listed one in type and
            // parameter count, and be GN-only exactly when its name ends with Shear Stress.
            TemperatureDependence rebuilt = td(available.getType());
            assertEquals(available.getType(), rebuilt.getType());
            assertEquals(available.getParameterCount(), rebuilt.getParameterCount());
            assertEquals(available.getType().endsWith("Shear Stress"), rebuilt.isValidForGNOnly());
            if (rebuilt.isValidForGNOnly()) {
                shearStressKinds++;
            }
            // aT = 1 at the reference temperature
            Property eta = property(PropertyType.STEADY_SHEAR_VISCOSITY, 1, 2, 2, "Linear");
            // The property keeps its default temperature, so every kind must leave the Maxwell
            // viscosity at 1000.
            assertRelative(1000, solve(eta, rebuilt, mode(ModeType.MAXWELL, 1000, 1)).getPropertyY(0), TOL);
        }
        assertEquals(3, shearStressKinds);
        try {
            // The name must appear in the exception message; fail catches the case where nothing
            // is thrown.
            td("Unknown");
            fail();
        } catch (CPPIllegalArgumentException e) {
            assertTrue(e.getMessage().contains("Unknown"));
        }
    }

    @Test
    public void laosAtSmallAmplitudeFollowsTheModuli() {
        Mode maxwell = mode(ModeType.MAXWELL, 1000, 1);
        double w = 2, g0 = 1e-3;
        // Twenty-one points from 20 to 25 are 0.25 apart. By then the start-up term, decaying like
        // e^-t, is about e^-20 ≈ 2e-9.
        Property laos = property(PropertyType.SHEAR_STRESS_IN_LAOS, 20, 25, 21, "Linear");
        laos.setKinematicParameter("Strain Amplitude", g0, false);
        laos.setKinematicParameter("Frequency", w, false);
        solve(laos, td("None"), maxwell);
        // At w = 2 the storage modulus is 1000 * 4 / 5 = 800 and the loss modulus is 1000 * 2 / 5
        // = 400. The amplitude is 1e-3 * sqrt(800^2 + 400^2) ≈ 0.894, and each point may miss by
        // 0.1 % of it.
        double storage = 1000 * w * w / (1 + w * w), loss = 1000 * w / (1 + w * w);
        double amplitude = g0 * Math.hypot(storage, loss);
        for (int i = 0; i < laos.getCount(); i++) {
            double t = laos.getPropertyX(i);
            double expected = g0 * (storage * Math.sin(w * t) + loss * Math.cos(w * t));
            assertEquals(expected, laos.getPropertyY(i), 1e-3 * amplitude);
        }
    }

    @Test
    public void multiRampRateImposed() {
        Property ramp = property(PropertyType.MULTI_RAMP_SHEAR_STRESS, 0, 4, 9, "Linear");
        // A ramp property starts with count -1, unset. Once the count is 4, the names alternate
        // time and rate: index 2 is Time 2 and index 3 is Shear Rate 2.
        assertEquals(-1, ramp.getKinematicParameterCount());
        ramp.setKinematicParameterCount(4);
        assertEquals("Time 2", ramp.getKinematicParameterName(2));
        assertEquals("Shear Rate 2", ramp.getKinematicParameterName(3));
        // rate 0 at t = 0, 2 at t = 1, then constant
        ramp.setKinematicParameter("Time 2", 1, false);
        ramp.setKinematicParameter("Shear Rate 2", 2, false);
        // Nine points from 0 to 4 are 0.5 apart. Constant viscosity 10 gives 10 * 1 at t = 0.5 and
        // 10 * 2 at t = 4; at t = 0.5 the Maxwell check below is 2000 * (e^-0.5 - 0.5) ≈ 213.
        solve(ramp, td("None"), mode(ModeType.CONSTANT_VISCOSITY, 10));
        assertRelative(10, ramp.getPropertyY(1), TOL);
        assertRelative(20, ramp.getPropertyY(8), TOL);
        // a Maxwell mode under the same ramp: tau = G lambda (gamma rate - ...) from the ODE
        solve(ramp, td("None"), mode(ModeType.MAXWELL, 1000, 1));
        // rate 2t on [0, 1]: tau = 2000 (t - 1 + e^-t)
        assertRelative(2000 * (0.5 - 1 + Math.exp(-0.5)), ramp.getPropertyY(1), 1e-6);
    }

    /** FluidModel.solveAndPlot in the foreground: coupled for the stress-imposed multi-ramp. */
    @Test
    public void creepThroughTheModel() {
        FluidModel model = new FluidModel("Creep");
        new Mode(ModeType.MAXWELL, model).setMaterialParameter(0, 1000, false);
        Property creep = new Property(PropertyType.MULTI_RAMP_SHEAR_RATE, model);
        model.addProperty(creep);
        // This property imposes stress and returns a rate, which is why it reports needing the
        // coupled solver.
        assertTrue(creep.requiresCoupledSolver());
        // a copy of a ramp whose count was never set keeps it unset
        assertEquals(-1, new Property(creep, model).getKinematicParameterCount());
        // Count 2 with Shear Stress 1 = 100 holds the stress at 100 up to the grid end of 20.
        creep.setKinematicParameterCount(2);
        creep.setKinematicParameter("Shear Stress 1", 100, false);
        creep.setMixedParameterValue(MixedParameterDefinition.XF, 20.0);
        creep.setOutputTypeSelected(PropertyOutputsType.T12, true);
        Plot plot = Plot.createLinLinPlotInstance();
        model.solveAndPlot(creep, plot, false);
        // Two model curves result, the rate and the selected T12 output.
        assertEquals(2, plot.getModelCurvesCount());
        int last = creep.getCount() - 1;
        // The rate settles at 100 / 1000 = 0.1 while T12 reports the imposed 100. The first
        // plotted curve ends on the same value, and the rate starts at 0.
        assertRelative(0.1, creep.getPropertyY(last), 1e-6);
        assertRelative(100, creep.getOutputY(PropertyOutputsType.T12, last), 1e-6);
        Curve curve = plot.getModelCurves().get(0);
        assertEquals(creep.getPropertyY(last), curve.getY(curve.getItemCount() - 1), 0);
        assertEquals(0, creep.getPropertyY(0), 0);

        // a stress ramp 100 t up to t = 10: the Maxwell rate is (dsigma/dt + sigma/lambda)/G
        Property ramp = new Property(PropertyType.MULTI_RAMP_SHEAR_RATE, model);
        model.addProperty(ramp);
        // Count 4 with Time 2 = 10 and Shear Stress 2 = 1000 ramps the stress as 100 t up to t =
        // 10, then holds it.
        ramp.setKinematicParameterCount(4);
        ramp.setKinematicParameter("Time 2", 10, false);
        ramp.setKinematicParameter("Shear Stress 2", 1000, false);
        ramp.setMixedParameterValue(MixedParameterDefinition.XF, 30.0);
        ramp.setMixedParameterValue(MixedParameterDefinition.NBR_PTS, 7);
        model.solveAndPlot(ramp, plot, false);
        // Seven points from 0 to 30 are 5 apart. At t = 5 the rate is (100 + 500) / 1000 = 0.6; at
        // t = 30 the stress is a constant 1000, giving 1000 / 1000 = 1.
        assertRelative(0.1 * (1 + 5), ramp.getPropertyY(1), 1e-6);
        assertRelative(1, ramp.getPropertyY(6), 1e-6);

        // White-Metzner shear stress stays below G/a: a larger imposed stress fails with a message
        Property tooHigh = new Property(PropertyType.MULTI_RAMP_SHEAR_RATE, null);
        tooHigh.setKinematicParameterCount(2);
        // An imposed 2000 on a mode with values 1000, 1, 1 exceeds the limit, so the integrator
        // throws with a message.
        tooHigh.setKinematicParameter("Shear Stress 1", 2000, false);
        try {
            solve(tooHigh, td("None"), mode(ModeType.WHITE_METZNER, 1000, 1, 1));
            fail();
        } catch (CPPIntegratorException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("can not be reached"));
        }
    }

    @Test
    public void solveAndPlotDrawsTheCurveAndItsOutputs() {
        FluidModel model = new FluidModel("Draw");
        new Mode(ModeType.MAXWELL, model).setMaterialParameter(0, 1000, false);
        Property eta = new Property(PropertyType.STEADY_SHEAR_VISCOSITY, model);
        model.addProperty(eta);
        eta.setOutputTypeSelected(PropertyOutputsType.T11, true);
        eta.setOutputTypeSelected(PropertyOutputsType.T12, true);
        Plot plot = Plot.createLogLogPlotInstance();
        model.solveAndPlot(eta, plot, false);
        // The default grid has 50 points; three curves result, the viscosity first and T11 second.
        assertEquals(50, eta.getCount());
        assertEquals(3, plot.getModelCurvesCount());
        Curve curve = plot.getModelCurves().get(0);
        assertEquals(50, curve.getItemCount());
        assertRelative(1000, curve.getY(10), TOL);
        assertEquals("Shear Rate (1/s)", eta.getMixedParameterValue(MixedParameterDefinition.XLABEL));
        Curve t11 = plot.getModelCurves().get(1);
        double rate = curve.getX(10);
        // The Maxwell T11 is 2 * 1000 * rate^2, the first coefficient 2000 times rate squared.
        assertRelative(2 * 1000 * rate * rate, t11.getY(10), TOL);

        // a failed integration reaches the caller with a message; solveAndPlot draws nothing
        Property tensile = new Property(PropertyType.TENSILE_VISCOSITY, model);
        model.addProperty(tensile);
        try {
            // On its default grid, solving the Maxwell tensile viscosity directly throws;
            // solveAndPlot on the same property then adds no curve, so the count stays three.
            tensile.solve(model.getModes().get(0), model.getTemperatureDependence(), true);
            fail();
        } catch (CPPIntegratorException e) {
            assertNotNull(e.getMessage());
        }
        model.solveAndPlot(tensile, plot, false);
        assertEquals(3, plot.getModelCurvesCount());

        // with its mode deleted the model draws nothing, not the deleted mode's curve
        model.deleteMode(model.getModes().get(0));
        Plot empty = Plot.createLogLogPlotInstance();
        // Solving into a fresh plot keeps the count unaffected by earlier curves.
        model.solveAndPlot(eta, empty, false);
        assertEquals(0, empty.getModelCurvesCount());
    }

    @Test
    public void integrationMethodComesFromTheSettings() {
        Settings settings = new Settings();
        // RungeKutta is the default, and the reference is solved before any settings are
        // installed.
        assertEquals(IntegrationMethod.RungeKutta, settings.getIntegrationMethod());
        Mode giesekus = mode(ModeType.GIESEKUS, 1000, 1, 0.5);
        Property reference = solve(property(PropertyType.SHEAR_STRESS_GROWTH_COEFFICIENT, 0, 3, 4, "Linear"), td("None"), giesekus);
        for (IntegrationMethod method : IntegrationMethod.values()) {
            settings.setIntegrationMethod(method);
            IntegratorInterface.setSETTINGS(settings);
            Property growth = solve(property(PropertyType.SHEAR_STRESS_GROWTH_COEFFICIENT, 0, 3, 4, "Linear"), td("None"), giesekus);
            // Index 0, at t = 0, is skipped because its value is 0 and assertRelative would allow
            // no difference there.
            for (int i = 1; i < 4; i++) {
                assertRelative(reference.getPropertyY(i), growth.getPropertyY(i), 1e-6);
            }
        }
        // resetToDefault returns to RungeKutta, and cleanUp clears the static settings.
        settings.resetToDefault();
        assertEquals(IntegrationMethod.RungeKutta, settings.getIntegrationMethod());
    }

    @Test
    public void modeTypesDeclareTheirParameters() {
        for (ModeType type : ModeType.getModeTypes()) {
            Mode mode = mode(type);
            Map<String, ?> parameters = mode.getMaterialParameters();
            // For each mode type: one map entry per parameter and at least one parameter. The
            // relaxation time is at index 1, or -1 for GN types, and the first parameter is in
            // group Viscosity for GN and Linear otherwise.
            assertEquals(mode.getMaterialParameterCount(), parameters.size());
            assertTrue(type.getName(), parameters.size() >= 1);
            assertEquals(type.isGN() ? -1 : 1, mode.getRelaxationTimeParameterIndex());
            String group = mode.getMaterialParameterGroup(mode.getMaterialParameterName(0));
            assertEquals(type.isGN() ? "Viscosity" : "Linear", group);
        }
        Mode dcpp = mode(ModeType.DCPP);
        assertEquals("lambda_s", dcpp.getMaterialParameterName(2));
        assertEquals("Non-linear", dcpp.getMaterialParameterGroup("q"));

        Mode fene = mode(ModeType.FENE_P);
        Constraint constraint = new Constraint();
        // The constraint for FENE-P parameter 2 is named L2 and has a strict minimum of 3 and no
        // maximum; getMaterialParameterMaxValue gives -1.
        fene.initialiseFittingConstraint(constraint, 2);
        assertEquals("L2", constraint.getName());
        assertTrue(constraint.isMinSet());
        assertTrue(constraint.isMinStrict());
        assertEquals(3, constraint.getMin(), 0);
        assertFalse(constraint.isMaxSet());
        assertEquals(-1, fene.getMaterialParameterMaxValue(2), 0);
        assertEquals(Constraint.State.CONSTRAINED, constraint.getState());
        try {
            // With checking on, L2 = 3 is refused at the strict minimum and the message names L2.
            // An unknown name also throws, and L2 keeps 100.
            fene.setMaterialParameter("L2", 3, true);
            fail();
        } catch (CPPException e) {
            assertTrue(e.getMessage().contains("L2"));
        }
        try {
            fene.setMaterialParameter("nothing", 3, true);
            fail();
        } catch (CPPException e) {
            assertEquals(100, fene.getMaterialParameter("L2"), 0);
        }
    }

    /** Every property type of every mode type gives finite values or a message. */
    @Test
    public void everyPropertyOfEveryModeType() {
        for (ModeType modeType : ModeType.getModeTypes()) {
            for (PropertyType propertyType : PropertyType.getPropertyTypes()) {
                Property p = new Property(propertyType, null);
                // Four points per property. A ramp with an unset count gets count 4, with 100, 5
                // and 300 at indexes 1 to 3 and index 0 left as it was.
                p.setMixedParameterValue(MixedParameterDefinition.NBR_PTS, 4);
                if (p.getKinematicParameterCount() < 0) {
                    p.setKinematicParameterCount(4);
                    p.setKinematicParameter(1, 100, false);
                    p.setKinematicParameter(2, 5, false);
                    p.setKinematicParameter(3, 300, false);
                }
                String what = modeType + " / " + propertyType;
                try {
                    solve(p, td("None"), mode(modeType));
                } catch (CPPException e) {
                    // Two failures are accepted: a steady non-shear flow under a Maxwell or
                    // White-Metzner mode, and a GN mode with a property needing the coupled
                    // solver. Any other exception fails with the pair and the message.
                    boolean unbounded = propertyType.isSteady() && !KinematicUtil.isShear(propertyType.getFlowType())
                            && (modeType == ModeType.MAXWELL || modeType == ModeType.WHITE_METZNER);
                    boolean gnCoupled = modeType.isGN() && p.requiresCoupledSolver();
                    assertTrue(what + ": " + e.getMessage(), unbounded || gnCoupled);
                    continue;
                }
                // A solved property has at least the four grid points, and every value must be
                // finite.
                assertTrue(what, p.getCount() >= 4);
                for (int i = 0; i < p.getCount(); i++) {
                    assertFalse(what, Double.isNaN(p.getPropertyY(i)) || Double.isInfinite(p.getPropertyY(i)));
                }
            }
        }
    }
}
