package com.selrarex.wrapper;

/**
 * WLF shift applied to the shear rate too (GN modes only).
 */
public class NcWLFShearStressTemperatureDependence extends NcWLFTemperatureDependence {

	public NcWLFShearStressTemperatureDependence() {
		super("WLF Shear Stress");
	}

	@Override
	public boolean applyShiftFactorToShearRate() {
		return true;
	}
}
