/*
 * Shift factor 10 to the power B/(T - Tinf) - B/(T0 - Tinf), with parameters B, Tinf and T0 in
 * that order; at T = T0 the exponent is zero, so the factor is 1.
 */
package com.selrarex.wrapper;

/**
 * Fulcher: log10 aT = B/(T - Tinf) - B/(T0 - Tinf).
 */
public class NcFulcherTemperatureDependence extends NcTemperatureDependence {

	public NcFulcherTemperatureDependence() {
		super("Fulcher", ParameterDefinition.min("B", "Temperature", 1000, 0, false),
				ParameterDefinition.min("Tinf", "Temperature", 200, 0, false), t0());
	}

	@Override
	public double getShiftFactor(double T) {
		double b = getParameter(0), tinf = getParameter(1);
		return Math.pow(10, b / (T - tinf) - b / (getParameter(2) - tinf));
	}
}
