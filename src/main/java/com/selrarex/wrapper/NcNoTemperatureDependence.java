/*
 * Temperature dependence named "None" whose shift factor is 1 at every temperature.
 */
package com.selrarex.wrapper;

/**
 * No temperature dependence: aT = 1.
 */
public class NcNoTemperatureDependence extends NcTemperatureDependence {

	public NcNoTemperatureDependence() {
		super("None");
	}

	@Override
	public double getShiftFactor(double T) {
		return 1;
	}
}
