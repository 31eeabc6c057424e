package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIllegalArgumentException;
import com.selrarex.exceptions.CPPIllegalStateException;
import com.selrarex.exceptions.CPPIndexOutOfBoundsException;
import com.selrarex.exceptions.CPPIntegratorException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;

/**
 * A rheological property: its type, kinematic parameters, temperature, x grid, and the computed y
 * and stress components, summed over the modes solved.
 */
public class NcProperty {

	/** What y is: a stress difference (11-22, 11-33, 22-33 or 12) over the rate to a power. */
	private enum Quantity {
		STORAGE, LOSS, SHEAR(4, 1), N1(1, 2), N2(3, 2), TENSILE(1, 1), EXTENSIONAL(2, 1), STRESS(4, 0), RATE;

		final int component;
		final int power;

		Quantity() {
			this(0, 0);
		}

		Quantity(int component, int power) {
			this.component = component;
			this.power = power;
		}

		double of(double[][] t, double rate) {
			double d;
			switch (component) {
			case 1:
				d = t[0][0] - t[1][1];
				break;
			case 2:
				d = t[0][0] - t[2][2];
				break;
			case 3:
				d = t[1][1] - t[2][2];
				break;
			default:
				d = t[0][1];
			}
			return power == 0 ? d : d / Math.pow(rate, power);
		}
	}

	private static final double STEADY_TOLERANCE = 1e-8;
	private static final int STEADY_MAX_RELAXATION_TIMES = 100;

	private NcPropertyType type;
	private NcKinematic kinematic;
	private Quantity quantity;
	/** The names of the fixed kinematic parameters (none for a multi-ramp property). */
	private String[] kinematicNames = new String[0];
	/** A multi-ramp property: (time i, value i) pairs. */
	private boolean ramp;
	private double[] kinematicValues = new double[0];
	private int kinematicCount;
	private double temperature = 298.15;
	private final NcMixedParameters mixedParameters = new NcMixedParameters();
	private final boolean[] outputSelected = new boolean[NcPropertyOutputsType.values().length];
	private double[] experimentalX;
	private double[] experimentalY;

	private double[] x = new double[0];
	private double[] y = new double[0];
	private double[][] outputs = new double[NcPropertyOutputsType.values().length][0];

	/**
	 * Sets the type: kinematic parameters with their defaults, default grid and labels; clears the
	 * results.
	 */
	public void setType(NcPropertyType type) {
		this.type = type;
		this.kinematic = new NcKinematic(type.getKinematicType());
		String xLabel, yLabel;
		String rate = "Shear Rate";
		kinematicNames = new String[0];
		ramp = false;
		switch (type.getName()) {
		case "Shear Storage Modulus":
			quantity = Quantity.STORAGE;
			yLabel = "Shear Storage Modulus (Pa)";
			break;
		case "Shear Loss Modulus":
			quantity = Quantity.LOSS;
			yLabel = "Shear Loss Modulus (Pa)";
			break;
		case "Steady Shear Viscosity":
		case "Shear Stress Growth Coefficient":
			quantity = Quantity.SHEAR;
			yLabel = type.getName() + " (Pa.s)";
			break;
		case "First Normal Stress Coefficient":
		case "First Normal Stress Growth Coefficient":
			quantity = Quantity.N1;
			yLabel = type.getName() + " (Pa.s^2)";
			break;
		case "Second Normal Stress Coefficient":
		case "Second Normal Stress Growth Coefficient":
			quantity = Quantity.N2;
			yLabel = type.getName() + " (Pa.s^2)";
			break;
		case "Tensile Viscosity":
		case "Tensile Stress Growth Coefficient":
			quantity = Quantity.TENSILE;
			yLabel = type.getName() + " (Pa.s)";
			rate = "Strain Rate";
			break;
		case "Biaxial Extensional Viscosity":
		case "Biaxial Stress Growth Coefficient":
		case "Planar Extensional Viscosity":
		case "Planar Stress Growth Coefficient":
			quantity = Quantity.EXTENSIONAL;
			yLabel = type.getName() + " (Pa.s)";
			rate = "Strain Rate";
			break;
		case "Shear Stress in LAOS":
			quantity = Quantity.STRESS;
			yLabel = "Shear Stress (Pa)";
			kinematicNames = new String[] { "Strain Amplitude", "Frequency" };
			break;
		case "Multi-Ramp Shear Stress":
			quantity = Quantity.STRESS;
			yLabel = "Shear Stress (Pa)";
			ramp = true;
			break;
		case "Multi-Ramp Shear Rate":
			quantity = Quantity.RATE;
			yLabel = "Shear Rate (1/s)";
			ramp = true;
			break;
		default:
			throw new CPPIllegalArgumentException("Unknown property type " + type.getName());
		}
		if (!type.isSteady() && !type.isLinear() && kinematicNames.length == 0 && !ramp) {
			kinematicNames = new String[] { rate };
		}
		kinematicCount = ramp ? -1 : kinematicNames.length;
		kinematicValues = new double[Math.max(kinematicCount, 0)];
		Arrays.fill(kinematicValues, 1);

		if (isRateBased()) {
			mixedParameters.set(NcMixedParameterKey.x0, 0.01);
			mixedParameters.set(NcMixedParameterKey.xf, 100.0);
			mixedParameters.set(NcMixedParameterKey.Scale, "Logarithmic");
			xLabel = type.isLinear() ? "Angular Frequency (rad/s)" : rate + " (1/s)";
		} else {
			mixedParameters.set(NcMixedParameterKey.x0, 0.0);
			mixedParameters.set(NcMixedParameterKey.xf, 10.0);
			mixedParameters.set(NcMixedParameterKey.Scale, "Linear");
			xLabel = "Time (s)";
		}
		mixedParameters.set(NcMixedParameterKey.NbrPts, 50);
		mixedParameters.set(NcMixedParameterKey.XLabel, xLabel);
		mixedParameters.set(NcMixedParameterKey.YLabel, yLabel);
		x = new double[0];
		ResetY();
	}

	public NcPropertyType getType() {
		return type;
	}

	/** The flow, which tells whether the coupled solver is required. */
	public NcKinematic getKinematic() {
		return kinematic;
	}

	private boolean isRateBased() {
		return type.isSteady() || type.isLinear();
	}

	private NcPropertyType type() {
		if (type == null) {
			throw new CPPIllegalStateException("The property has no type");
		}
		return type;
	}

	// ---------------------------------------------------------------- kinematic parameters

	/** The count of kinematic parameters; -1 for a multi-ramp property whose count was never set. */
	public int getNbrKinematicParameter() {
		return kinematicCount;
	}

	/**
	 * Sets the count of a multi-ramp property (2 per ramp point: time, value); the values start at 0.
	 * The count of other types is fixed and this does nothing for them.
	 */
	public void setKinematicParametersCount(int count) {
		if (!ramp) {
			return;
		}
		// A negative count leaves the count unset (-1), as for a new property.
		kinematicCount = Math.max(count, -1);
		kinematicValues = new double[Math.max(count, 0)];
	}

	private void checkKinematicIndex(int index) {
		if (index < 0 || index >= kinematicCount) {
			throw new CPPIndexOutOfBoundsException("Kinematic parameter index " + index + " out of range [0, "
					+ Math.max(kinematicCount, 0) + ")");
		}
	}

	public String getKinematicParameterName(int index) {
		checkKinematicIndex(index);
		if (ramp) {
			int i = index / 2 + 1;
			if (index % 2 == 0) {
				return "Time " + i;
			}
			return (quantity == Quantity.RATE ? "Shear Stress " : "Shear Rate ") + i;
		}
		return kinematicNames[index];
	}

	private int kinematicIndexOf(String name) {
		for (int i = 0; i < kinematicCount; i++) {
			if (getKinematicParameterName(i).equals(name)) {
				return i;
			}
		}
		throw new CPPException("Unknown kinematic parameter " + name + " for " + type);
	}

	public double getKinematicParameter(int index) {
		checkKinematicIndex(index);
		return kinematicValues[index];
	}

	public double getKinematicParameter(String name) {
		return kinematicValues[kinematicIndexOf(name)];
	}

	/**
	 * @throws CPPException for a value below the parameter's minimum or not finite
	 */
	public void setKinematicParameter(int index, double value) {
		checkKinematicIndex(index);
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new CPPException(getKinematicParameterName(index) + " must be a finite number");
		}
		if (hasKinematicMinimum(index) && value < 0) {
			throw new CPPException(getKinematicParameterName(index) + " must be >= 0");
		}
		kinematicValues[index] = value;
	}

	public void setKinematicParameter(String name, double value) {
		setKinematicParameter(kinematicIndexOf(name), value);
	}

	private boolean hasKinematicMinimum(int index) {
		return !(ramp && quantity == Quantity.RATE && index % 2 == 1);
	}

	/** 0 for rates, times, amplitudes and frequencies; -1 (none) for an imposed stress. */
	public double getKinematicParameterMinValue(int index) {
		checkKinematicIndex(index);
		return hasKinematicMinimum(index) ? 0 : -1;
	}

	/** -1: no kinematic parameter has a maximum. */
	public double getKinematicParameterMaxValue(int index) {
		checkKinematicIndex(index);
		return -1;
	}

	// ---------------------------------------------------------------- settings

	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public NcMixedParameters getNcMixedParameters() {
		return mixedParameters;
	}

	public boolean getOutputTypeSelected(NcPropertyOutputsType outputType) {
		return outputSelected[outputType.ordinal()];
	}

	public void setOutputTypeSelected(NcPropertyOutputsType outputType, boolean selected) {
		outputSelected[outputType.ordinal()] = selected;
	}

	/**
	 * Makes the next solve with recompute compute at the curve's x (the first n values) instead of the
	 * grid of the mixed parameters. Null x goes back to the grid.
	 */
	public void setExperimentalCurve(double[] curveX, double[] curveY, int n) {
		if (curveX == null) {
			experimentalX = null;
			experimentalY = null;
			return;
		}
		experimentalX = Arrays.copyOf(curveX, n);
		experimentalY = curveY == null ? null : Arrays.copyOf(curveY, n);
	}

	/** The x of the experimental curve, null if none was set. */
	public double[] getExperimentalX() {
		return experimentalX;
	}

	/** The y of the experimental curve, null if none was set. */
	public double[] getExperimentalY() {
		return experimentalY;
	}

	// ---------------------------------------------------------------- results

	public int getCount() {
		return x.length;
	}

	private void checkPoint(int index) {
		if (index < 0 || index >= x.length) {
			throw new CPPIndexOutOfBoundsException("Point " + index + " out of range [0, " + x.length + ")");
		}
	}

	public double getPropertyX(int index) {
		checkPoint(index);
		return x[index];
	}

	public double getPropertyY(int index) {
		checkPoint(index);
		return y[index];
	}

	public double getOutputX(NcPropertyOutputsType outputType, int index) {
		return getPropertyX(index);
	}

	/** The stress component, summed over the modes solved, at point index. */
	public double getOutputY(NcPropertyOutputsType outputType, int index) {
		checkPoint(index);
		return outputs[outputType.ordinal()][index];
	}

	/** Clears y and the outputs, keeping x. */
	public void ResetY() {
		y = new double[x.length];
		outputs = new double[NcPropertyOutputsType.values().length][x.length];
	}

	/** Builds x from the experimental curve or the mixed parameters; a rate-based x must be > 0. */
	private void buildX() {
		double[] grid;
		if (experimentalX != null) {
			grid = experimentalX;
		} else {
			double x0 = mixedParameters.getDouble(NcMixedParameterKey.x0);
			double xf = mixedParameters.getDouble(NcMixedParameterKey.xf);
			int n = mixedParameters.getInt(NcMixedParameterKey.NbrPts);
			boolean log = "Logarithmic".equals(mixedParameters.getString(NcMixedParameterKey.Scale));
			grid = new double[Math.max(n, 0)];
			if (n == 1) {
				grid[0] = x0;
			}
			if (log && !(x0 > 0)) {
				x0 = 1e-3 * xf;
			}
			for (int i = 0; i < n && n > 1; i++) {
				double f = (double) i / (n - 1);
				grid[i] = log ? x0 * Math.pow(xf / x0, f) : x0 + f * (xf - x0);
			}
		}
		if (isRateBased()) {
			int k = 0;
			double[] kept = new double[grid.length];
			for (double v : grid) {
				if (v > 0) {
					kept[k++] = v;
				}
			}
			grid = Arrays.copyOf(kept, k);
		}
		x = grid.clone();
	}

	// ---------------------------------------------------------------- solving

	/**
	 * Computes the property for one mode and adds its y and stress to what is stored.
	 * 
	 * @param recompute first rebuild x and clear y
	 */
	public void solve(NcMode mode, NcTemperatureDependence td, boolean recompute) {
		type();
		if (recompute) {
			buildX();
			ResetY();
		}
		if (kinematic.requiresCoupledSolver()) {
			NcModeVector modes = new NcModeVector();
			modes.add(mode);
			solveCoupled(modes, td, false);
			return;
		}
		double aT = shiftFactor(td);
		boolean shiftRate = td != null && td.applyShiftFactorToShearRate();
		if (type.isLinear()) {
			addLinear(mode, aT, shiftRate);
			return;
		}
		double rate = type.isSteady() ? 0 : kinematicNames.length == 1 ? kinematicValues[0] : 1;
		if (quantity.power > 0 && !type.isSteady() && !(rate > 0)) {
			throw new CPPException(kinematicNames[0] + " must be strictly positive");
		}
		double[][][] stress;
		if (mode instanceof NcGNMode) {
			stress = gnStress((NcGNMode) mode, aT, shiftRate);
		} else if (type.isSteady()) {
			stress = steadyStress(((NcViscoelasticMode) mode).kernel(aT));
		} else {
			stress = transientStress(((NcViscoelasticMode) mode).kernel(aT));
		}
		for (int i = 0; i < x.length; i++) {
			y[i] += quantity.of(stress[i], type.isSteady() ? x[i] : rate);
			addOutputs(i, stress[i]);
		}
	}

	private double shiftFactor(NcTemperatureDependence td) {
		double aT = td == null ? 1 : td.getShiftFactor(temperature);
		if (!(aT > 0) || Double.isInfinite(aT)) {
			throw new CPPException("The temperature dependence gives no valid shift factor at "
					+ temperature + " K");
		}
		return aT;
	}

	private void addOutputs(int i, double[][] tau) {
		for (NcPropertyOutputsType o : NcPropertyOutputsType.values()) {
			outputs[o.ordinal()][i] += tau[o.i][o.j];
		}
	}

	/** SAOS: a viscoelastic mode is a Maxwell element (G, relaxation time); a GN mode a viscous one. */
	private void addLinear(NcMode mode, double aT, boolean shiftRate) {
		for (int i = 0; i < x.length; i++) {
			double w = x[i];
			double storage, loss;
			if (mode instanceof NcGNMode) {
				storage = 0;
				loss = w * ((NcGNMode) mode).viscosity(w, aT, shiftRate);
			} else {
				double g = mode.getMaterialParameter(0);
				double wl = w * mode.getMaterialParameter(mode.getRelaxationTimeParameterIndex()) * aT;
				storage = g * wl * wl / (1 + wl * wl);
				loss = g * wl / (1 + wl * wl);
			}
			y[i] += quantity == Quantity.STORAGE ? storage : loss;
		}
	}

	/** The imposed rate (shear or strain rate) at time t of a transient property. */
	private double rateAt(double t, Ramp r) {
		switch (type.getKinematicType()) {
		case SHEAR_LAOS:
			return kinematicValues[0] * kinematicValues[1] * Math.cos(kinematicValues[1] * t);
		case SHEAR_MULTI_RAMP_RATE_KINEMATIC:
			return r.value(t);
		default:
			return t > 0 ? kinematicValues[0] : 0;
		}
	}

	private double[][][] gnStress(NcGNMode mode, double aT, boolean shiftRate) {
		double[][][] stress = new double[x.length][][];
		Ramp r = ramp ? new Ramp() : null;
		for (int i = 0; i < x.length; i++) {
			double s = type.isSteady() ? x[i] : rateAt(x[i], r);
			double[][] D = Tensor.sym(kinematic.gradient(s));
			double g = Tensor.rate(D);
			double[][] tau = g == 0 ? new double[3][3] : Tensor.scale(D, 2 * mode.viscosity(g, aT, shiftRate));
			if (Double.isNaN(tau[0][0] + tau[0][1] + tau[1][1] + tau[2][2])
					|| Double.isInfinite(tau[0][0] + tau[0][1] + tau[1][1] + tau[2][2])) {
				throw new CPPIntegratorException("The stress of mode " + mode.getType() + " is not finite at x = "
						+ x[i]);
			}
			stress[i] = tau;
		}
		return stress;
	}

	/**
	 * Integrates from rest at each rate until the state no longer changes over a relaxation time.
	 * Once it moves little, a Newton iteration on the steady equations finishes the approach; near
	 * the previous rate, Newton from the previous steady state comes first. Only stable steady
	 * states are taken.
	 */
	private double[][][] steadyStress(final NcViscoelasticMode.Kernel k) {
		double[][][] stress = new double[x.length][][];
		double chunk = k.relaxationTime();
		double[] last = null;
		for (int i = 0; i < x.length; i++) {
			final double[][] L = kinematic.gradient(x[i]);
			FirstOrderDifferentialEquations ode = new FirstOrderDifferentialEquations() {
				public int getDimension() {
					return k.size();
				}

				public void computeDerivatives(double t, double[] s, double[] ds) {
					k.rates(s, 0, L, ds);
				}
			};
			double[] state = new double[k.size()];
			double[] steady = null;
			// Near the previous rate, the previous steady state starts Newton.
			if (last != null && x[i] <= 2 * x[i - 1] && x[i] >= 0.5 * x[i - 1]) {
				steady = SteadyState.solve(k, L, last);
			}
			// Fast flows settle well within a relaxation time: try Newton early.
			double t = 0;
			for (double early : new double[] { 0.01, 0.03, 0.1, 0.3 }) {
				if (steady != null) {
					break;
				}
				Integration.integrate(ode, t, state, early * chunk);
				t = early * chunk;
				steady = newtonNear(k, L, state, false);
				if (steady != null) {
					break;
				}
			}
			double[] previous = null;
			double change = Double.MAX_VALUE;
			for (int c = 1; c <= STEADY_MAX_RELAXATION_TIMES && steady == null; c++) {
				Integration.integrate(ode, t, state, c * chunk);
				t = c * chunk;
				if (previous != null) {
					change = distance(previous, state);
					if (c >= 10 && change > 0.5) {
						throw new CPPIntegratorException("No steady state at rate " + x[i]
								+ " 1/s: the stress grows without bound");
					}
					if (change <= STEADY_TOLERANCE) {
						steady = state;
					} else if (change < 0.2 || c == STEADY_MAX_RELAXATION_TIMES) {
						steady = newtonNear(k, L, state, c == STEADY_MAX_RELAXATION_TIMES);
					}
				}
				previous = state.clone();
			}
			if (steady == null && change > 1e-3) {
				throw new CPPIntegratorException("No steady state at rate " + x[i] + " 1/s: the stress still grows after "
						+ STEADY_MAX_RELAXATION_TIMES + " relaxation times");
			}
			last = steady == null ? state : steady;
			stress[i] = k.stress(last, 0);
		}
		return stress;
	}

	/** The stable steady state within 10% of the state (or anywhere), null if none is found. */
	private static double[] newtonNear(NcViscoelasticMode.Kernel k, double[][] L, double[] state, boolean anywhere) {
		double[] root = SteadyState.solve(k, L, state);
		if (root != null && (anywhere || distance(root, state) < 0.1)) {
			return root;
		}
		return null;
	}

	/** The largest change between two states, relative to the size of the second. */
	private static double distance(double[] a, double[] b) {
		double d = 0, size = 0;
		for (int i = 0; i < a.length; i++) {
			d = Math.max(d, Math.abs(a[i] - b[i]));
			size = Math.max(size, Math.abs(b[i]));
		}
		return size == 0 ? d : d / size;
	}

	/** The times to stop at: the x in increasing order, with the ramp times between them. */
	private double[] stops(Ramp r) {
		TreeSet<Double> times = new TreeSet<Double>();
		double last = 0;
		for (double v : x) {
			if (v > 0) {
				times.add(v);
				last = Math.max(last, v);
			}
		}
		if (r != null) {
			for (double t : r.times) {
				if (t > 0 && t < last) {
					times.add(t);
				}
			}
		}
		double[] result = new double[times.size()];
		int k = 0;
		for (Double t : times) {
			result[k++] = t;
		}
		return result;
	}

	/** Integrates from rest at t = 0 through the x (times), recording the stress at each. */
	private double[][][] transientStress(final NcViscoelasticMode.Kernel k) {
		final Ramp r = ramp ? new Ramp() : null;
		FirstOrderDifferentialEquations ode = new FirstOrderDifferentialEquations() {
			public int getDimension() {
				return k.size();
			}

			public void computeDerivatives(double t, double[] s, double[] ds) {
				k.rates(s, 0, kinematic.gradient(rateAt(t, r)), ds);
			}
		};
		double[] rest = new double[k.size()];
		double[][] states = statesAtX(ode, rest.clone(), stops(r));
		double[][][] stress = new double[x.length][][];
		for (int i = 0; i < x.length; i++) {
			stress[i] = k.stress(states[i] != null ? states[i] : rest, 0);
		}
		return stress;
	}

	/**
	 * Integrates the state from rest at t = 0 through the stops; the state at each x, null for an x
	 * that is no stop (at rest).
	 */
	private double[][] statesAtX(FirstOrderDifferentialEquations ode, double[] state, double[] stops) {
		double t = 0;
		List<double[]> recorded = new ArrayList<double[]>();
		for (double stop : stops) {
			Integration.integrate(ode, t, state, stop);
			t = stop;
			recorded.add(state.clone());
		}
		double[][] states = new double[x.length][];
		for (int i = 0; i < x.length; i++) {
			int at = Arrays.binarySearch(stops, x[i]);
			states[i] = at >= 0 ? recorded.get(at) : null;
		}
		return states;
	}

	/**
	 * Solves all the modes together under the imposed shear stress of a multi-ramp property: y is the
	 * common shear rate, the outputs the total stress.
	 */
	public void solveCoupled(NcModeVector modes, NcTemperatureDependence td, boolean recompute) {
		type();
		if (recompute) {
			buildX();
			ResetY();
		}
		double aT = shiftFactor(td);
		final NcViscoelasticMode.Kernel[] kernels = new NcViscoelasticMode.Kernel[modes.size()];
		final int[] offsets = new int[modes.size() + 1];
		double shortest = Double.MAX_VALUE;
		for (int m = 0; m < modes.size(); m++) {
			if (!(modes.get(m) instanceof NcViscoelasticMode)) {
				throw new CPPException("This property can not be used with Generalised Newtonian mode.");
			}
			kernels[m] = ((NcViscoelasticMode) modes.get(m)).kernel(aT);
			offsets[m + 1] = offsets[m] + kernels[m].size();
			shortest = Math.min(shortest, kernels[m].shortestTime());
		}
		if (kernels.length == 0) {
			return;
		}
		CoupledEquations ode = new CoupledEquations(kernels, offsets, new Ramp(), 0.05 * shortest);
		double[] rest = new double[offsets[kernels.length]];
		double[][] states = statesAtX(ode, rest.clone(), stops(ode.stress));
		double[] dummy = new double[rest.length];
		for (int i = 0; i < x.length; i++) {
			double[] s = states[i] != null ? states[i] : rest;
			if (states[i] != null) {
				// At rest (t <= 0) the rate is 0.
				ode.computeDerivatives(x[i], s, dummy);
				y[i] += ode.rate;
			}
			for (int m = 0; m < kernels.length; m++) {
				addOutputs(i, kernels[m].stress(s, offsets[m]));
			}
		}
	}

	/**
	 * The modes under an imposed total shear stress. The common rate is the one that makes the total
	 * shear stress follow the imposed one: d(sum tau12)/dt = dsigma/dt + (sigma - sum tau12)/tc.
	 */
	private final class CoupledEquations implements FirstOrderDifferentialEquations {
		private final NcViscoelasticMode.Kernel[] kernels;
		private final int[] offsets;
		final Ramp stress;
		private final double tc;
		/** The rate found at the last evaluation. */
		double rate;

		CoupledEquations(NcViscoelasticMode.Kernel[] kernels, int[] offsets, Ramp stress, double tc) {
			this.kernels = kernels;
			this.offsets = offsets;
			this.stress = stress;
			this.tc = tc;
		}

		public int getDimension() {
			return offsets[kernels.length];
		}

		/** d(sum tau12)/dt at rate g, with the state rates written to ds. */
		private double stressRate(double g, double[] s, double[] ds) {
			double[][] L = kinematic.gradient(g);
			double sum = 0;
			for (int m = 0; m < kernels.length; m++) {
				kernels[m].rates(s, offsets[m], L, ds);
				sum += kernels[m].shearStressRate(s, offsets[m], ds);
			}
			return sum;
		}

		public void computeDerivatives(double t, double[] s, double[] ds) {
			double current = 0;
			double scale = 0;
			for (int m = 0; m < kernels.length; m++) {
				double[][] tau = kernels[m].stress(s, offsets[m]);
				current += tau[0][1];
				scale += kernels[m].modulus();
			}
			double target = stress.slope(t) + (stress.value(t) - current) / tc;
			// Secant on the rate; exact in one step when the equations are affine in the rate.
			double ga = 0, fa = stressRate(ga, s, ds) - target;
			double gb = 1, fb = stressRate(gb, s, ds) - target;
			double tolerance = 1e-10 * (Math.abs(target) + scale / tc);
			for (int it = 0; it < 50 && Math.abs(fb) > tolerance; it++) {
				if (fb == fa) {
					// No sensitivity to the rate: a trial state of the integrator far from the
					// solution; its step is rejected on its error.
					break;
				}
				double gc = gb - fb * (gb - ga) / (fb - fa);
				ga = gb;
				fa = fb;
				gb = gc;
				fb = stressRate(gb, s, ds) - target;
			}
			if (!(Math.abs(gb) * tc < 1e8)) {
				throw new CPPIntegratorException("The imposed shear stress can not be reached at t = " + t
						+ " s: the shear rate grows without bound");
			}
			rate = gb;
		}
	}

	/** The piecewise linear value of a multi-ramp property: (time i, value i) pairs. */
	private final class Ramp {
		final double[] times;
		final double[] values;

		Ramp() {
			int n = Math.max(kinematicCount, 0) / 2;
			Integer[] order = new Integer[n];
			for (int i = 0; i < n; i++) {
				order[i] = i;
			}
			Arrays.sort(order, (a, b) -> Double.compare(kinematicValues[2 * a], kinematicValues[2 * b]));
			times = new double[n];
			values = new double[n];
			for (int i = 0; i < n; i++) {
				times[i] = kinematicValues[2 * order[i]];
				values[i] = kinematicValues[2 * order[i] + 1];
			}
		}

		/** Index of the segment [times[k], times[k+1]) holding t, -1 before the first time. */
		private int segment(double t) {
			int k = -1;
			while (k + 1 < times.length && times[k + 1] <= t) {
				k++;
			}
			return k;
		}

		double value(double t) {
			if (times.length == 0) {
				return 0;
			}
			int k = segment(t);
			if (k < 0) {
				return values[0];
			}
			if (k == times.length - 1) {
				return values[k];
			}
			return values[k] + (values[k + 1] - values[k]) * (t - times[k]) / (times[k + 1] - times[k]);
		}

		double slope(double t) {
			int k = segment(t);
			if (k < 0 || k >= times.length - 1) {
				return 0;
			}
			return (values[k + 1] - values[k]) / (times[k + 1] - times[k]);
		}
	}

	public void delete() {
	}
}
