package com.selrarex.wrapper;

/**
 * A property type: its name, whether it is steady, its flow and whether it is linear (SAOS).
 */
public class NcPropertyType {

	private final String name;
	private final boolean steady;
	private final KINEMATIC_TYPE kinematicType;
	private final boolean linear;

	public NcPropertyType(String name, boolean steady, KINEMATIC_TYPE kinematicType, boolean linear) {
		this.name = name;
		this.steady = steady;
		this.kinematicType = kinematicType;
		this.linear = linear;
	}

	public String getName() {
		return name;
	}

	public boolean isSteady() {
		return steady;
	}

	public KINEMATIC_TYPE getKinematicType() {
		return kinematicType;
	}

	public boolean isLinear() {
		return linear;
	}

	@Override
	public String toString() {
		return name;
	}
}
