/*
 * Computes the WLF shift factor from C1, C2 and T0, which sit at indices 0, 1 and 2 in the order
 * the constructor passes them.
 */
package com.selrarex.wrapper;

/**
 * WLF: log10 aT = -C1 (T - T0) / (C2 + T - T0).
 */
public class NcWLFTemperatureDependence extends NcTemperatureDependence {

	public NcWLFTemperatureDependence() {
		this("WLF");
	}

	NcWLFTemperatureDependence(String name) {
		super(name, ParameterDefinition.min("C1", "Temperature", 8.86, 0, true),
				ParameterDefinition.min("C2", "Temperature", 101.6, 0, true), t0());
	}

	@Override
	public double getShiftFactor(double T) {
		double dT = T - getParameter(2);
		// At T = T0 the factor is 1; with the defaults, T0 + 10 gives 10^(-88.6 / 111.6), about
		// 0.16.
		return Math.pow(10, -getParameter(0) * dT / (getParameter(1) + dT));
	}
}
