package com.selrarex.wrapper;

/**
 * Arrhenius shift applied to the shear rate too (GN modes only).
 */
public class NcArrheniusShearStressTemperatureDependence extends NcArrheniusTemperatureDependence {

	public NcArrheniusShearStressTemperatureDependence() {
		super("Arrhenius Shear Stress");
	}

	@Override
	public boolean applyShiftFactorToShearRate() {
		return true;
	}
}
