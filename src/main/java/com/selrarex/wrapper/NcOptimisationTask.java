package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPIllegalStateException;
import com.selrarex.exceptions.CPPInterruptFittingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Fits the optimised parameters of the modes and of the temperature dependence to the
 * experimental curves of the properties. The cost is the sum of the squared errors of every
 * point; each parameter is moved through an unbounded internal variable, so its bounds hold.
 * Subclasses search the internal variables in minimise().
 */
public abstract class NcOptimisationTask {

	/** One optimised parameter: its index in the mode or temperature dependence and its bounds. */
	public static final class Parameter {
		public final int index;
		public final boolean minSet;
		public final double min;
		public final boolean minStrict;
		public final boolean maxSet;
		public final double max;
		public final boolean maxStrict;

		public Parameter(int index, boolean minSet, double min, boolean minStrict,
				boolean maxSet, double max, boolean maxStrict) {
			this.index = index;
			this.minSet = minSet;
			this.min = min;
			this.minStrict = minStrict;
			this.maxSet = maxSet;
			this.max = max;
			this.maxStrict = maxStrict;
		}
	}

	/** Cost of a point whose value cannot be compared on the logarithmic scale. */
	public static final double NON_POSITIVE_COST = 1e6;
	/** Cost of parameter values for which the model cannot be solved. */
	public static final double FAILED_COST = 1e30;
	/** Internal variables are kept in this range so that exp() neither overflows nor underflows. */
	private static final double U_LIMIT = 40;

	private static int taskCount = 0;

	/** A bounded parameter: its mode or temperature dependence, its index there and its bounds. */
	protected static final class Slot {
		NcParameterised owner;
		int index;
		String name;
		/** 0 none, 1 lower, 2 upper, 3 both, 4 both in log space */
		int kind;
		double lo, hi, scale, start;

		double toExternal(double u) {
			u = Math.max(-U_LIMIT, Math.min(U_LIMIT, u));
			switch (kind) {
			case 1:
				return inside(lo + scale * Math.exp(u));
			case 2:
				return inside(hi - scale * Math.exp(u));
			case 3:
				return inside(lo + (hi - lo) / (1 + Math.exp(-u)));
			case 4:
				return inside(Math.exp(Math.log(lo) + (Math.log(hi) - Math.log(lo)) / (1 + Math.exp(-u))));
			default:
				return start + scale * u;
			}
		}

		double toInternal(double p) {
			switch (kind) {
			case 1:
				return Math.log((p - lo) / scale);
			case 2:
				return Math.log((hi - p) / scale);
			case 3:
				return logit((p - lo) / (hi - lo));
			case 4:
				return logit((Math.log(p) - Math.log(lo)) / (Math.log(hi) - Math.log(lo)));
			default:
				return (p - start) / scale;
			}
		}

		/** Keeps rounding from reaching a bound. */
		private double inside(double p) {
			if ((kind == 1 || kind >= 3) && p <= lo) {
				p = Math.nextUp(lo);
			}
			if ((kind == 2 || kind >= 3) && p >= hi) {
				p = Math.nextDown(hi);
			}
			return p;
		}

		private static double logit(double f) {
			f = Math.max(1e-12, Math.min(1 - 1e-12, f));
			return Math.log(f / (1 - f));
		}
	}

	protected final NcTemperatureDependence temperatureDependence;
	protected final List<NcMode> modes = new ArrayList<NcMode>();
	protected final List<NcProperty> properties = new ArrayList<NcProperty>();
	protected final List<NcErrorScaleType> errorScales = new ArrayList<NcErrorScaleType>();
	protected int[] modeNo = new int[0];
	protected int modeParameterCount;
	protected int temperatureDependenceParameterCount;
	protected final int taskId;

	protected Slot[] slots = null;
	private double[] startValues;
	protected double[] bestU;
	protected double bestCost = Double.POSITIVE_INFINITY;
	protected int evaluationCount;
	private double[][] experimentalX;
	private double[][] experimentalY;

	protected NcOptimisationTask(NcTemperatureDependence td) {
		this.temperatureDependence = td;
		synchronized (NcOptimisationTask.class) {
			taskId = ++taskCount;
		}
	}

	public void setParameterForOptimisationCount(int modeParameters, int temperatureDependenceParameters) {
		modeParameterCount = modeParameters;
		temperatureDependenceParameterCount = temperatureDependenceParameters;
		modeNo = new int[modeParameters];
	}

	public void setModeNoForOptimisationParameter(int k, int mode) {
		modeNo[k] = mode;
	}

	public void addMode(NcMode mode) {
		modes.add(mode);
	}

	public void addProperty(NcProperty property, NcErrorScaleType errorScale) {
		properties.add(property);
		errorScales.add(errorScale);
	}

	/**
	 * Builds the optimised parameters from the modes and the temperature dependence, with the
	 * tighter of the fitting constraint and the parameter's own bound on each side, and records
	 * the starting values.
	 */
	public void preOptimisation() {
		List<Slot> list = new ArrayList<Slot>();
		int[] used = new int[modes.size()];
		for (int k = 0; k < modeParameterCount; k++) {
			NcMode mode = modes.get(modeNo[k]);
			Parameter p = mode.getParametersForOptimisation().get(used[modeNo[k]]++);
			list.add(slot(mode, p, mode.getMaterialParameterName(p.index) + " (mode " + (modeNo[k] + 1) + ")"));
		}
		if (temperatureDependenceParameterCount > 0) {
			for (Parameter p : temperatureDependence.getParametersForOptimisation()) {
				list.add(slot(temperatureDependence, p, temperatureDependence.getParameterName(p.index)));
			}
		}
		slots = list.toArray(new Slot[list.size()]);
		startValues = new double[slots.length];
		for (int i = 0; i < slots.length; i++) {
			startValues[i] = slots[i].owner.value(slots[i].index);
		}

		experimentalX = new double[properties.size()][];
		experimentalY = new double[properties.size()][];
		for (int i = 0; i < properties.size(); i++) {
			experimentalX[i] = properties.get(i).getExperimentalX();
			experimentalY[i] = properties.get(i).getExperimentalY();
		}
		bestU = null;
		bestCost = Double.POSITIVE_INFINITY;
		evaluationCount = 0;
	}

	/**
	 * The slot of an optimised parameter of a mode or of the temperature dependence. Its bounds are a
	 * set constraint bound or the parameter's own bound, the tighter one. A start value outside the
	 * bounds is moved inside.
	 */
	private static Slot slot(NcParameterised owner, Parameter p, String name) {
		Slot s = new Slot();
		s.owner = owner;
		s.index = p.index;
		s.name = name;
		ParameterDefinition own = owner.definition(p.index);
		double value = owner.value(p.index);
		boolean minSet = p.minSet || own.minSet;
		boolean maxSet = p.maxSet || own.maxSet;
		double lo = p.minSet ? (own.minSet ? Math.max(p.min, own.min) : p.min) : own.minSet ? own.min : 0;
		double hi = p.maxSet ? (own.maxSet ? Math.min(p.max, own.max) : p.max) : own.maxSet ? own.max : 0;
		if (minSet && maxSet && !(hi > lo)) {
			throw new CPPIllegalStateException("The bounds of " + s.name + " leave no room: ["
					+ lo + ", " + hi + "]");
		}
		s.lo = lo;
		s.hi = hi;
		if (minSet && maxSet) {
			s.kind = (lo > 0 && hi / lo > 10) ? 4 : 3;
		} else if (minSet) {
			s.kind = 1;
			s.scale = value > lo ? value - lo : Math.max(Math.abs(lo), 1.0);
		} else if (maxSet) {
			s.kind = 2;
			s.scale = value < hi ? hi - value : Math.max(Math.abs(hi), 1.0);
		} else {
			s.kind = 0;
			s.scale = value != 0 ? Math.abs(value) : 1.0;
		}
		s.start = value;
		return s;
	}

	/** The internal variables of the starting values, moved inside the bounds. */
	protected double[] startPoint() {
		double[] u = new double[slots.length];
		for (int i = 0; i < slots.length; i++) {
			Slot s = slots[i];
			double p = startValues[i];
			if (s.kind >= 3 && !(p > s.lo && p < s.hi)) {
				p = s.kind == 4 ? Math.sqrt(s.lo * s.hi) : (s.lo + s.hi) / 2;
			}
			u[i] = s.toInternal(p);
			if (Double.isNaN(u[i]) || Double.isInfinite(u[i])) {
				u[i] = 0;
			}
		}
		return u;
	}

	protected int getDimension() {
		return slots.length;
	}

	/** Checks what minimise() needs; subclasses call it first. */
	protected void checkReady() {
		if (properties.isEmpty()) {
			throw new CPPIllegalStateException("No property with an experimental curve is included in the fitting");
		}
		if (slots == null) {
			preOptimisation();
		}
		if (slots.length == 0) {
			throw new CPPIllegalStateException("No parameter to optimise: make at least one parameter free or constrained");
		}
		info("Fitting " + slots.length + " parameter(s) with " + this);
	}

	/** Runs the search, then leaves the best values found in the modes and temperature dependence. */
	public final void minimise() {
		checkReady();
		try {
			cost(startPoint());
			search();
			progress(100, 0);
			info("Fitting finished after " + evaluationCount + " evaluations, cost " + bestCost);
		} finally {
			if (bestU != null) {
				apply(bestU);
			}
		}
	}

	/** The search itself, over the internal variables, with cost() as objective. */
	protected abstract void search();

	/**
	 * Keep leaves the best values found; otherwise the starting values are restored. The
	 * properties drop their experimental curves, so a later solve uses their own x again.
	 */
	public void postOptimisation(boolean keep) {
		for (NcProperty property : properties) {
			property.setExperimentalCurve(null, null, 0);
		}
		if (slots == null) {
			return;
		}
		if (keep && bestU != null) {
			apply(bestU);
		} else {
			for (int i = 0; i < slots.length; i++) {
				slots[i].owner.setValue(slots[i].index, startValues[i]);
			}
		}
	}

	public void delete() {
	}

	/** Parameter values of internal variables u. */
	protected double[] toExternal(double[] u) {
		double[] p = new double[u.length];
		for (int i = 0; i < u.length; i++) {
			p[i] = slots[i].toExternal(u[i]);
		}
		return p;
	}

	private void apply(double[] u) {
		double[] p = toExternal(u);
		for (int i = 0; i < slots.length; i++) {
			slots[i].owner.setValue(slots[i].index, p[i]);
		}
	}

	/**
	 * Sets the parameters of internal variables u, solves every property at its experimental x
	 * and returns the sum of the squared errors. Obeys stop and pause first.
	 */
	protected double cost(double[] u) {
		checkStatus();
		evaluationCount++;
		double sum;
		try {
			apply(u);
			sum = 0;
			for (int i = 0; i < properties.size(); i++) {
				sum += propertyCost(i);
			}
			if (Double.isNaN(sum) || sum > FAILED_COST) {
				sum = FAILED_COST;
			}
		} catch (CPPInterruptFittingException ex) {
			throw ex;
		} catch (RuntimeException ex) {
			debug("Model not solved for " + describe(u) + ": " + ex.getMessage());
			sum = FAILED_COST;
		}
		if (sum < bestCost) {
			bestCost = sum;
			bestU = u.clone();
		}
		return sum;
	}

	private double propertyCost(int i) {
		NcProperty property = properties.get(i);
		if (property.getKinematic().requiresCoupledSolver()) {
			NcModeVector vector = new NcModeVector();
			for (NcMode mode : modes) {
				vector.add(mode);
			}
			property.solveCoupled(vector, temperatureDependence, true);
		} else {
			for (int m = 0; m < modes.size(); m++) {
				property.solve(modes.get(m), temperatureDependence, m == 0);
			}
		}
		boolean linear = errorScales.get(i).isLinear();
		double[] ex = experimentalX[i];
		double[] ey = experimentalY[i];
		int n = property.getCount();
		double sum = 0;
		int j = 0;
		for (int k = 0; k < n; k++) {
			double x = property.getPropertyX(k);
			while (j < ex.length && Math.abs(ex[j] - x) > 1e-9 * Math.abs(x)) {
				j++;
			}
			if (j == ex.length) {
				break;
			}
			double ym = property.getPropertyY(k);
			double ye = ey[j++];
			if (linear) {
				double e = (ym - ye) / (ye != 0 ? Math.abs(ye) : 1.0);
				sum += e * e;
			} else if (ym <= 0 || ye <= 0) {
				sum += NON_POSITIVE_COST;
			} else {
				double e = Math.log10(ym) - Math.log10(ye);
				sum += e * e;
			}
		}
		return sum;
	}

	protected String describe(double[] u) {
		double[] p = toExternal(u);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < p.length; i++) {
			sb.append(i > 0 ? ", " : "").append(slots[i].name).append(" = ").append(p[i]);
		}
		return sb.toString();
	}

	/* ---- messenger ---- */

	/** Throws on stop; while paused, waits a second at a time. */
	protected void checkStatus() {
		NcMessage messenger = IntegratorInterface.getCPPMESSENGER();
		if (messenger == null) {
			return;
		}
		while (messenger.getFittingTaskStatus() == NcMessage.PAUSED) {
			messenger.sleep(1);
		}
		if (messenger.getFittingTaskStatus() == NcMessage.STOPPED) {
			info("Fitting stopped");
			throw new CPPInterruptFittingException("Fitting stopped");
		}
	}

	protected void progress(double percent, double gain) {
		NcMessage messenger = IntegratorInterface.getCPPMESSENGER();
		if (messenger != null) {
			messenger.sendFittingTaskProgressInfo(taskId, Math.min(100, percent), gain);
		}
	}

	protected void info(String msg) {
		NcMessage messenger = IntegratorInterface.getCPPMESSENGER();
		if (messenger != null) {
			messenger.info(msg);
		}
	}

	protected void debug(String msg) {
		NcMessage messenger = IntegratorInterface.getCPPMESSENGER();
		if (messenger != null) {
			messenger.debug(msg);
		}
	}

	public double getBestCost() {
		return bestCost;
	}
}
