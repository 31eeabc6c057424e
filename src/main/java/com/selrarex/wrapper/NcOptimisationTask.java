package com.selrarex.wrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the optimisation tasks (phase 1 outline; the cost and bounds follow).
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

	protected final NcTemperatureDependence temperatureDependence;
	protected final List<NcMode> modes = new ArrayList<NcMode>();
	protected final List<NcProperty> properties = new ArrayList<NcProperty>();
	protected final List<NcErrorScaleType> errorScales = new ArrayList<NcErrorScaleType>();
	protected int[] modeNo = new int[0];
	protected int modeParameterCount;
	protected int temperatureDependenceParameterCount;

	protected NcOptimisationTask(NcTemperatureDependence td) {
		this.temperatureDependence = td;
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

	public void preOptimisation() {
	}

	public abstract void minimise();

	public void postOptimisation(boolean keep) {
	}

	public void delete() {
	}
}
