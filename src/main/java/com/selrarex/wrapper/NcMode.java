package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIllegalArgumentException;
import com.selrarex.exceptions.CPPIllegalStateException;

/**
 * One mode of a fluid model: its type and its ordered material parameters with their bounds.
 */
public abstract class NcMode extends NcParameterised {

	private NcModeType type;

	/** Sets the type and gives every parameter its default value. */
	public void setType(NcModeType type) {
		ParameterDefinition[] defs = definitionsOf(type.getName());
		if (defs == null) {
			throw new CPPIllegalArgumentException("Unknown mode type " + type.getName());
		}
		this.type = type;
		setDefinitions(defs);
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

	int indexOf(String name) {
		int i = find(name);
		if (i < 0) {
			throw new CPPException("Unknown material parameter " + name + " for mode type " + type);
		}
		return i;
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
		return value(index);
	}

	public double getMaterialParameter(String name) {
		return values[indexOf(name)];
	}

	/**
	 * @throws CPPException when the value breaks a bound of the parameter
	 */
	public void setMaterialParameter(int index, double value) {
		setValue(index, value);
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
}
