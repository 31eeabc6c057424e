/*
 * Shift factor exp(-beta (T - T0)), with beta the first parameter and T0 the second; beta 0.05 and
 * T 10 above T0 give exp(-0.5), about 0.61.
 */
package com.selrarex.wrapper;

/**
 * Approximate Arrhenius: aT = exp(-beta (T - T0)).
 */
public class NcArrheniusApproximateTemperatureDependence extends NcTemperatureDependence {

	public NcArrheniusApproximateTemperatureDependence() {
		this("Arrhenius Approximate");
	}

	NcArrheniusApproximateTemperatureDependence(String name) {
		super(name, ParameterDefinition.min("beta", "Temperature", 0.05, 0, false), t0());
	}

	@Override
	public double getShiftFactor(double T) {
		return Math.exp(-getParameter(0) * (T - getParameter(1)));
	}
}
