package com.selrarex.wrapper;

/**
 * ODE integration methods offered to integrate the stress equations (commons-math3, adaptive step).
 */
public enum IntegrationMethod {
	/** Dormand-Prince 8(5,3) Runge-Kutta. */
	RungeKutta,
	/** Dormand-Prince 5(4) Runge-Kutta. */
	DormandPrince54,
	/** Gragg-Bulirsch-Stoer extrapolation. */
	GraggBulirschStoer,
	/** Adams-Moulton multistep. */
	AdamsMoulton
}
