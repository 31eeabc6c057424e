/*
 * Maps each generalised Newtonian law name to its parameter definitions and computes that law's
 * viscosity from the stored values. The position of each entry in a definitionsOf array is the
 * index viscosity() reads from values. For example, Power Law puts K in p[0] and n in p[1].
 * definitionsOf returns null for a name it does not list. Every name it lists must also appear in
 * viscosity(), or that call throws IllegalStateException.
 */
package com.selrarex.wrapper;

import static com.selrarex.wrapper.ParameterDefinition.free;
import static com.selrarex.wrapper.ParameterDefinition.min;

/**
 * A generalised Newtonian mode: no memory, stress 2 eta(rate) D.
 */
public class NcGNMode extends NcMode {

	private static final String V = "Viscosity";

	@Override
	ParameterDefinition[] definitionsOf(String typeName) {
		switch (typeName) {
		case "Constant viscosity":
			return new ParameterDefinition[] { min("eta", V, 1000, 0, false) };
		case "Power Law":
			return new ParameterDefinition[] { min("K", V, 1000, 0, false), min("n", V, 0.5, 0, true) };
		case "Bird-Carreau-Yasuda":
			return new ParameterDefinition[] { min("eta0", V, 1000, 0, false), min("eta_inf", V, 0, 0, false),
					min("lambda", V, 1, 0, false), min("n", V, 0.5, 0, false), min("a", V, 2, 0, true) };
		case "Bingham":
			return new ParameterDefinition[] { min("tau0", V, 100, 0, false), min("eta", V, 1, 0, false) };
		case "Modified Bingham":
			return new ParameterDefinition[] { min("tau0", V, 100, 0, false), min("eta", V, 1, 0, false),
					min("m", V, 100, 0, true) };
		case "Cross Law":
			return new ParameterDefinition[] { min("eta0", V, 1000, 0, false), min("lambda", V, 1, 0, false),
					min("n", V, 0.5, 0, false) };
		case "Modified Cross Law":
			return new ParameterDefinition[] { min("eta0", V, 1000, 0, false), min("eta_inf", V, 0, 0, false),
					min("lambda", V, 1, 0, false), min("n", V, 0.5, 0, false) };
		case "Herschel-Bulkley Law":
			return new ParameterDefinition[] { min("tau0", V, 100, 0, false), min("K", V, 10, 0, false),
					min("n", V, 0.5, 0, true) };
		case "Modified Herschel-Bulkley Law":
			return new ParameterDefinition[] { min("tau0", V, 100, 0, false), min("K", V, 10, 0, false),
					min("n", V, 0.5, 0, true), min("m", V, 100, 0, true) };
		case "Log-log Law":
			return new ParameterDefinition[] { free("a0", V, 3), free("a1", V, -0.5), free("a2", V, 0) };
		default:
			return null;
		}
	}

	@Override
	public int getRelaxationTimeParameterIndex() {
		// -1 reports that no parameter is taken as the relaxation time for any of these laws.
		return -1;
	}

	/**
	 * The viscosity at a rate, shifted: aT * eta(rate), or aT * eta(aT * rate) when the shift factor
	 * applies to the shear rate too.
	 */
	double viscosity(double rate, double aT, boolean shiftRate) {
		// Example with aT = 2 and rate 10: shiftRate true gives 2 * eta(20), false gives 2 *
		// eta(10).
		return aT * viscosity(shiftRate ? aT * rate : rate);
	}

	/** The viscosity eta(rate) of the unshifted law. */
	double viscosity(double g) {
		double[] p = values;
		switch (typeName()) {
		case "Constant viscosity":
			return p[0];
		case "Power Law":
			// K g^(n-1). With K = 1000, n = 0.5 and g = 100 this gives 1000 / 10 = 100; at g = 0
			// with n < 1 it is infinite.
			return p[0] * Math.pow(g, p[1] - 1);
		case "Bird-Carreau-Yasuda":
			// eta_inf + (eta0 - eta_inf)(1 + (lambda g)^a)^((n-1)/a). With the defaults at g = 1
			// this gives 1000 * 2^-0.25, about 840.9.
			return p[1] + (p[0] - p[1]) * Math.pow(1 + Math.pow(p[2] * g, p[4]), (p[3] - 1) / p[4]);
		case "Bingham":
			// The yield term divides by g, so g = 0 gives an infinite viscosity when tau0 > 0.
			return p[1] + p[0] / g;
		case "Modified Bingham":
			// The yield stress is damped by 1 - exp(-m g). With the defaults at g = 0.01 this
			// gives 1 + 100 * 0.632 / 0.01, about 6322. Exactly g = 0 gives 0/0, which is NaN.
			return p[1] + p[0] * (1 - Math.exp(-p[2] * g)) / g;
		case "Cross Law":
			// With the defaults at g = 1 this gives 1000 / (1 + 1) = 500.
			return p[0] / (1 + Math.pow(p[1] * g, 1 - p[2]));
		case "Modified Cross Law":
			return p[1] + (p[0] - p[1]) / (1 + Math.pow(p[2] * g, 1 - p[3]));
		case "Herschel-Bulkley Law":
			return p[1] * Math.pow(g, p[2] - 1) + p[0] / g;
		case "Modified Herschel-Bulkley Law":
			return p[1] * Math.pow(g, p[2] - 1) + p[0] * (1 - Math.exp(-p[3] * g)) / g;
		case "Log-log Law":
			// log10(eta) is a quadratic in log10(g). With a0 = 3, a1 = -0.5 and g = 100 this gives
			// 10^2 = 100; g <= 0 has no finite logarithm.
			double l = Math.log10(g);
			return Math.pow(10, p[0] + p[1] * l + p[2] * l * l);
		default:
			throw new IllegalStateException(typeName());
		}
	}
}
