package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIndexOutOfBoundsException;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered parameters with their bounds and the list of those a fitting optimises: what modes and
 * temperature dependences have in common.
 */
public abstract class NcParameterised {

	ParameterDefinition[] definitions = new ParameterDefinition[0];
	double[] values = new double[0];
	private int parameterForOptimisationCount;
	private final List<NcOptimisationTask.Parameter> parametersForOptimisation = new ArrayList<NcOptimisationTask.Parameter>();

	/** Takes the parameters, each at its default value. */
	void setDefinitions(ParameterDefinition[] defs) {
		definitions = defs;
		values = new double[defs.length];
		for (int i = 0; i < defs.length; i++) {
			values[i] = defs[i].defaultValue;
		}
	}

	ParameterDefinition definition(int index) {
		if (index < 0 || index >= definitions.length) {
			throw new CPPIndexOutOfBoundsException("Parameter index " + index + " out of range [0, "
					+ definitions.length + ")");
		}
		return definitions[index];
	}

	/** @throws CPPException naming the parameter and its owner when there is none of that name */
	abstract int indexOf(String name);

	int find(String name) {
		for (int i = 0; i < definitions.length; i++) {
			if (definitions[i].name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	double value(int index) {
		definition(index);
		return values[index];
	}

	/**
	 * @throws CPPException when the value breaks a bound of the parameter
	 */
	void setValue(int index, double value) {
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
		setValue(parametersForOptimisation.get(k).index, value);
		return value;
	}

	public void delete() {
	}
}
