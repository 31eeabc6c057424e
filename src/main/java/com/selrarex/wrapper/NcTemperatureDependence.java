package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIndexOutOfBoundsException;

import java.util.ArrayList;
import java.util.List;

/**
 * A temperature dependence: the shift factor aT(T), equal to 1 at the reference temperature T0.
 * Every relaxation time of a mode is multiplied by aT, every viscosity of a GN mode too.
 */
public abstract class NcTemperatureDependence {

	/** Gas constant, J/(mol K). */
	static final double R = 8.314462618;

	private final String name;
	private final ParameterDefinition[] definitions;
	private final double[] values;
	private int parameterForOptimisationCount;
	private final List<NcOptimisationTask.Parameter> parametersForOptimisation = new ArrayList<NcOptimisationTask.Parameter>();

	NcTemperatureDependence(String name, ParameterDefinition... definitions) {
		this.name = name;
		this.definitions = definitions;
		this.values = new double[definitions.length];
		for (int i = 0; i < definitions.length; i++) {
			values[i] = definitions[i].defaultValue;
		}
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

	private ParameterDefinition definition(int index) {
		if (index < 0 || index >= definitions.length) {
			throw new CPPIndexOutOfBoundsException("Parameter index " + index + " out of range [0, "
					+ definitions.length + ")");
		}
		return definitions[index];
	}

	private int indexOf(String parameter) {
		for (int i = 0; i < definitions.length; i++) {
			if (definitions[i].name.equals(parameter)) {
				return i;
			}
		}
		throw new CPPException("Unknown parameter " + parameter + " for " + name);
	}

	public int getParamaterCount() {
		return definitions.length;
	}

	public String getParameterName(int index) {
		return definition(index).name;
	}

	public double getParameter(int index) {
		definition(index);
		return values[index];
	}

	public double getParameter(String parameter) {
		return values[indexOf(parameter)];
	}

	/**
	 * @throws CPPException when the value breaks a bound of the parameter
	 */
	public void setParameter(int index, double value) {
		ParameterDefinition d = definition(index);
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			throw new CPPException(d.name + " must be a finite number");
		}
		if (d.minSet && (value < d.min || (d.minStrict && value == d.min))) {
			throw new CPPException(d.name + " must be " + (d.minStrict ? "> " : ">= ") + d.min);
		}
		if (d.maxSet && (value > d.max || (d.maxStrict && value == d.max))) {
			throw new CPPException(d.name + " must be " + (d.maxStrict ? "< " : "<= ") + d.max);
		}
		values[index] = value;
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

	/** Sets how many parameters are optimised and clears their list. */
	public void setParameterForOptimisationCount(int count) {
		parameterForOptimisationCount = count;
		parametersForOptimisation.clear();
	}

	public int getParameterForOptimisationCount() {
		return parameterForOptimisationCount;
	}

	public void addParameterForOptimisation(int index, boolean minSet, double min, boolean minStrict,
			boolean maxSet, double max, boolean maxStrict) {
		definition(index);
		parametersForOptimisation.add(new NcOptimisationTask.Parameter(index, minSet, min, minStrict, maxSet, max,
				maxStrict));
	}

	/** The optimised parameters in the order they were added. */
	public List<NcOptimisationTask.Parameter> getParametersForOptimisation() {
		return parametersForOptimisation;
	}

	/**
	 * Sets the value of the k-th optimised parameter.
	 * 
	 * @return the value set
	 */
	public double setParameterForOptimisationValue(int k, double value) {
		setParameter(parametersForOptimisation.get(k).index, value);
		return value;
	}

	public void delete() {
	}
}
