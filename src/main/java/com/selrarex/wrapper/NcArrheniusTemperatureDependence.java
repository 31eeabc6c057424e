/*
 * Shift factor exp(Ea/R (1/T - 1/T0)), with Ea the first parameter and T0 the second; it is 1 at T
 * = T0 and below 1 above it for positive Ea.
 */
package com.selrarex.wrapper;

/**
 * Arrhenius: aT = exp(Ea/R (1/T - 1/T0)).
 */
public class NcArrheniusTemperatureDependence extends NcTemperatureDependence {

	public NcArrheniusTemperatureDependence() {
		this("Arrhenius");
	}

	NcArrheniusTemperatureDependence(String name) {
		super(name, ParameterDefinition.min("Ea", "Temperature", 50000, 0, false), t0());
	}

	@Override
	public double getShiftFactor(double T) {
		return Math.exp(getParameter(0) / R * (1 / T - 1 / getParameter(1)));
	}
}
