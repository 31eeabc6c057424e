package com.selrarex.wrapper;

/**
 * Name, group, default value and bounds of one parameter of a mode or a temperature dependence.
 */
final class ParameterDefinition {

	/** Read for a missing bound. */
	static final double NO_BOUND = -1;

	final String name;
	final String group;
	final double defaultValue;
	final boolean minSet;
	final double min;
	final boolean minStrict;
	final boolean maxSet;
	final double max;
	final boolean maxStrict;
	/** A relaxation time, multiplied by the shift factor aT. */
	final boolean time;

	private ParameterDefinition(String name, String group, double defaultValue, boolean minSet, double min,
			boolean minStrict, boolean maxSet, double max, boolean maxStrict, boolean time) {
		this.name = name;
		this.group = group;
		this.defaultValue = defaultValue;
		this.minSet = minSet;
		this.min = minSet ? min : NO_BOUND;
		this.minStrict = minStrict;
		this.maxSet = maxSet;
		this.max = maxSet ? max : NO_BOUND;
		this.maxStrict = maxStrict;
		this.time = time;
	}

	/** No bound. */
	static ParameterDefinition free(String name, String group, double def) {
		return new ParameterDefinition(name, group, def, false, 0, false, false, 0, false, false);
	}

	/** A minimum only. */
	static ParameterDefinition min(String name, String group, double def, double min, boolean strict) {
		return new ParameterDefinition(name, group, def, true, min, strict, false, 0, false, false);
	}

	/** Both bounds. */
	static ParameterDefinition range(String name, String group, double def, double min, boolean minStrict,
			double max, boolean maxStrict) {
		return new ParameterDefinition(name, group, def, true, min, minStrict, true, max, maxStrict, false);
	}

	/** A relaxation time: strictly positive. */
	static ParameterDefinition time(String name, String group, double def) {
		return new ParameterDefinition(name, group, def, true, 0, true, false, 0, false, true);
	}
}
