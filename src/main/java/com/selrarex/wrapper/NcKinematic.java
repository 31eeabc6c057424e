package com.selrarex.wrapper;

/**
 * The flow of a property, as returned by NcProperty.getKinematic().
 */
public class NcKinematic {

	private final KINEMATIC_TYPE type;

	NcKinematic(KINEMATIC_TYPE type) {
		this.type = type;
	}

	/** True when all modes must be solved together: the shear stress is imposed, the rate unknown. */
	public boolean requiresCoupledSolver() {
		return type == KINEMATIC_TYPE.SHEAR_MULTI_RAMP_STRESS_KINEMATIC;
	}

	/** The velocity gradient of this flow at rate s (shear rate or strain rate). */
	double[][] gradient(double s) {
		double[][] L = new double[3][3];
		switch (type) {
		case UNIAXIAL_EXTENSION_KINEMATIC:
			L[0][0] = s;
			L[1][1] = -s / 2;
			L[2][2] = -s / 2;
			break;
		case BIAXIAL_EXTENSION_KINEMATIC:
			L[0][0] = s;
			L[1][1] = s;
			L[2][2] = -2 * s;
			break;
		case PLANAR_EXTENSION_KINEMATIC:
			L[0][0] = s;
			L[2][2] = -s;
			break;
		default:
			L[0][1] = s;
		}
		return L;
	}
}
