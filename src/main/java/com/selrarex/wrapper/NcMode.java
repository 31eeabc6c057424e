package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIllegalArgumentException;
import com.selrarex.exceptions.CPPIllegalStateException;
import com.selrarex.exceptions.CPPIndexOutOfBoundsException;

import java.util.ArrayList;
import java.util.List;

/**
 * One mode of a fluid model: its type and its ordered material parameters with their bounds.
 */
public abstract class NcMode {

	private NcModeType type;
	ParameterDefinition[] definitions = new ParameterDefinition[0];
	double[] values = new double[0];
	private int parameterForOptimisationCount;
	private final List<NcOptimisationTask.Parameter> parametersForOptimisation = new ArrayList<NcOptimisationTask.Parameter>();

	/** Sets the type and gives every parameter its default value. */
	public void setType(NcModeType type) {
		ParameterDefinition[] defs = definitionsOf(type.getName());
		if (defs == null) {
			throw new CPPIllegalArgumentException("Unknown mode type " + type.getName());
		}
		this.type = type;
		this.definitions = defs;
		this.values = new double[defs.length];
		for (int i = 0; i < defs.length; i++) {
			values[i] = defs[i].defaultValue;
		}
	}

	/** The parameters of a type of this kind of mode, or null for a type of another kind. */
	abstract ParameterDefinition[] definitionsOf(String typeName);

	public NcModeType getType() {
		return type;
	}

	public boolean isGN() {
		return type != null && type.isGN();
	}

	/** Index of the relaxation time among the material parameters, -1 if there is none. */
	public abstract int getRelaxationTimeParameterIndex();

	String typeName() {
		if (type == null) {
			throw new CPPIllegalStateException("The mode has no type");
		}
		return type.getName();
	}

	ParameterDefinition definition(int index) {
		if (index < 0 || index >= definitions.length) {
			throw new CPPIndexOutOfBoundsException("Material parameter index " + index + " out of range [0, "
					+ definitions.length + ")");
		}
		return definitions[index];
	}

	int indexOf(String name) {
		for (int i = 0; i < definitions.length; i++) {
			if (definitions[i].name.equals(name)) {
				return i;
			}
		}
		throw new CPPException("Unknown material parameter " + name + " for mode type " + type);
	}

	public int getMaterialParametersCount() {
		return definitions.length;
	}

	public String getMaterialParameterName(int index) {
		return definition(index).name;
	}

	public String getMaterialParameterGroup(String name) {
		return definitions[indexOf(name)].group;
	}

	public double getMaterialParameter(int index) {
		definition(index);
		return values[index];
	}

	public double getMaterialParameter(String name) {
		return values[indexOf(name)];
	}

	/**
	 * @throws CPPException when the value breaks a bound of the parameter
	 */
	public void setMaterialParameter(int index, double value) {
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

	public void setMaterialParameter(String name, double value) {
		setMaterialParameter(indexOf(name), value);
	}

	/** The minimum of the parameter, -1 when it has none. */
	public double getMaterialParameterMinValue(int index) {
		return definition(index).min;
	}

	/** The maximum of the parameter, -1 when it has none. */
	public double getMaterialParameterMaxValue(int index) {
		return definition(index).max;
	}

	public boolean hasMaterialParameterMinimumConstraint(int index) {
		return definition(index).minSet;
	}

	public boolean hasMaterialParameterMaximumConstraint(int index) {
		return definition(index).maxSet;
	}

	public boolean isMaterialParameterMinimumStrict(int index) {
		return definition(index).minStrict;
	}

	public boolean isMaterialParameterMaximumStrict(int index) {
		return definition(index).maxStrict;
	}

	/** Sets how many parameters of this mode are optimised and clears their list. */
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
		setMaterialParameter(parametersForOptimisation.get(k).index, value);
		return value;
	}

	/** The material parameters with every relaxation time multiplied by aT. */
	double[] shiftedParameters(double aT) {
		double[] p = values.clone();
		for (int i = 0; i < p.length; i++) {
			if (definitions[i].time) {
				p[i] *= aT;
			}
		}
		return p;
	}

	public void delete() {
	}
}
