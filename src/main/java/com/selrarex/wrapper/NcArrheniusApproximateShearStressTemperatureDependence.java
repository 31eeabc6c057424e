package com.selrarex.wrapper;

/**
 * Approximate Arrhenius shift applied to the shear rate too (GN modes only).
 */
public class NcArrheniusApproximateShearStressTemperatureDependence extends
		NcArrheniusApproximateTemperatureDependence {

	public NcArrheniusApproximateShearStressTemperatureDependence() {
		super("Arrhenius Approximate Shear Stress");
	}

	@Override
	public boolean applyShiftFactorToShearRate() {
		return true;
	}
}
