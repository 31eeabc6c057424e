/*
 * Advances the stress state y from t0 to t1 with a commons-math3 adaptive integrator picked from
 * the settings' integration method, and writes the result back into y. Every derivative evaluation
 * and the final state are checked for NaN or infinity; these, like failures of the integrator,
 * surface as a CPPIntegratorException.
 */
package com.selrarex.wrapper;

import com.selrarex.exceptions.CPPException;
import com.selrarex.exceptions.CPPIntegratorException;

import org.apache.commons.math3.exception.MathRuntimeException;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.MathIllegalStateException;
import org.apache.commons.math3.ode.FirstOrderDifferentialEquations;
import org.apache.commons.math3.ode.FirstOrderIntegrator;
import org.apache.commons.math3.ode.nonstiff.AdamsMoultonIntegrator;
import org.apache.commons.math3.ode.nonstiff.DormandPrince54Integrator;
import org.apache.commons.math3.ode.nonstiff.DormandPrince853Integrator;
import org.apache.commons.math3.ode.nonstiff.GraggBulirschStoerIntegrator;

/**
 * Integrates the stress equations with the method chosen in the settings.
 */
final class Integration {

	static final double REL_TOL = 1e-10;
	static final double ABS_TOL = 1e-13;
	private static final int MAX_EVALUATIONS = 1000000;

	private Integration() {
	}

	/** Integrates y from t0 to t1 in place. */
	static void integrate(final FirstOrderDifferentialEquations ode, double t0, double[] y, double t1) {
		// Also returns, leaving y unchanged, when t1 equals t0, lies before it or either is NaN.
		if (!(t1 > t0)) {
			return;
		}
		// The largest step allowed is the whole span, so from t0 = 0 to t1 = 5 a single step may
		// cover 5 s.
		FirstOrderIntegrator integrator = build(IntegratorInterface.getIntegrationMethod(), t1 - t0);
		FirstOrderDifferentialEquations checked = new FirstOrderDifferentialEquations() {
			public int getDimension() {
				return ode.getDimension();
			}

			public void computeDerivatives(double t, double[] s, double[] ds) {
				ode.computeDerivatives(t, s, ds);
				for (double d : ds) {
					if (Double.isNaN(d) || Double.isInfinite(d)) {
						throw new CPPIntegratorException("The stress is no longer finite at t = " + t
								+ " s: the flow has no bounded solution");
					}
				}
			}
		};
		try {
			// The same array serves as start state and result, so y holds the state at t1
			// afterwards.
			integrator.integrate(checked, t0, y, t1, y);
		} catch (CPPException e) {
			// A CPPException from the equations is passed on unchanged rather than rewrapped.
			throw e;
		} catch (MathIllegalStateException | MathIllegalArgumentException | MathRuntimeException e) {
			throw new CPPIntegratorException("Integration failed between t = " + t0 + " s and t = " + t1 + " s: "
					+ e.getMessage());
		}
		for (double v : y) {
			if (Double.isNaN(v) || Double.isInfinite(v)) {
				throw new CPPIntegratorException("The stress is no longer finite at t = " + t1 + " s");
			}
		}
	}

	private static FirstOrderIntegrator build(IntegrationMethod method, double span) {
		// No minimal step: a failing integration ends on the evaluation count or a non-finite rate.
		double minStep = 0;
		FirstOrderIntegrator integrator;
		switch (method) {
		case DormandPrince54:
			integrator = new DormandPrince54Integrator(minStep, span, ABS_TOL, REL_TOL);
			break;
		case GraggBulirschStoer:
			integrator = new GraggBulirschStoerIntegrator(minStep, span, ABS_TOL, REL_TOL);
			break;
		case AdamsMoulton:
			// Adams-Moulton runs with 4 steps; any other method, RungeKutta included, falls to
			// Dormand-Prince 8(5,3) below.
			integrator = new AdamsMoultonIntegrator(4, minStep, span, ABS_TOL, REL_TOL);
			break;
		default:
			integrator = new DormandPrince853Integrator(minStep, span, ABS_TOL, REL_TOL);
		}
		// Past this many evaluations the integrator throws, which integrate reports as a
		// CPPIntegratorException.
		integrator.setMaxEvaluations(MAX_EVALUATIONS);
		return integrator;
	}
}
