package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPException;

/**
 * A temperature dependence: the shift factor aT(T), equal to 1 at the reference temperature T0.
 * Every relaxation time of a mode is multiplied by aT, every viscosity of a GN mode too.
 */
public abstract class NcTemperatureDependence extends NcParameterised {

	/** Gas constant, J/(mol K). */
	static final double R = 8.314462618;

	private final String name;

	NcTemperatureDependence(String name, ParameterDefinition... definitions) {
		this.name = name;
		setDefinitions(definitions);
	}

	static ParameterDefinition t0() {
		return ParameterDefinition.min("T0", "Temperature", 298.15, 0, true);
	}

	/** The shift factor at temperature T (K). */
	public abstract double getShiftFactor(double T);

	/** True when the shift factor also multiplies the shear rate: eta(rate, T) = aT eta(aT rate). */
	public boolean applyShiftFactorToShearRate() {
		return false;
	}

	/** The type name, which IntegratorInterface.buildTemperatureDependenceFromType maps back. */
	@Override
	public String toString() {
		return name;
	}

	int indexOf(String parameter) {
		int i = find(parameter);
		if (i < 0) {
			throw new CPPException("Unknown parameter " + parameter + " for " + name);
		}
		return i;
	}

	public int getParamaterCount() {
		return definitions.length;
	}

	public String getParameterName(int index) {
		return definition(index).name;
	}

	public double getParameter(int index) {
		return value(index);
	}

	public double getParameter(String parameter) {
		return values[indexOf(parameter)];
	}

	/**
	 * @throws CPPException when the value breaks a bound of the parameter
	 */
	public void setParameter(int index, double value) {
		setValue(index, value);
	}

	public void setParameter(String parameter, double value) {
		setParameter(indexOf(parameter), value);
	}

	/** The minimum of the parameter, -1 when it has none. */
	public double getParameterMinimum(int index) {
		return definition(index).min;
	}

	/** The maximum of the parameter, -1 when it has none. */
	public double getParameterMaximum(int index) {
		return definition(index).max;
	}

	public boolean hasParameterMinimumConstraint(int index) {
		return definition(index).minSet;
	}

	public boolean hasParameterMaximumConstraint(int index) {
		return definition(index).maxSet;
	}

	public boolean isParameterMinimumStrict(int index) {
		return definition(index).minStrict;
	}

	public boolean isParameterMaximumStrict(int index) {
		return definition(index).maxStrict;
	}
}
