package com.selrarex.wrapper;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.MathIllegalStateException;
import org.apache.commons.math3.exception.MathRuntimeException;
import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.EigenDecomposition;
import org.apache.commons.math3.linear.LUDecomposition;
import org.apache.commons.math3.linear.RealMatrix;

/**
 * Newton iteration on the steady equations of one mode in a constant flow.
 */
final class SteadyState {

	private SteadyState() {
	}

	/**
	 * The stable steady state reached from the given state, or null when Newton does not converge or
	 * the steady state found is not stable.
	 */
	static double[] solve(NcViscoelasticMode.Kernel k, double[][] L, double[] start) {
		int n = k.size();
		double[] y = start.clone();
		double[] f = new double[n];
		double[] g = new double[n];
		try {
			for (int it = 0; it < 30; it++) {
				RealMatrix J = jacobian(k, L, y, f, g);
				double[] step = new LUDecomposition(J).getSolver().solve(new ArrayRealVector(f).mapMultiply(-1))
						.toArray();
				double size = 0, move = 0;
				for (int i = 0; i < n; i++) {
					y[i] += step[i];
					size = Math.max(size, Math.abs(y[i]));
					move = Math.max(move, Math.abs(step[i]));
				}
				if (Double.isNaN(move) || Double.isInfinite(move)) {
					return null;
				}
				if (move <= 1e-13 * Math.max(size, 1e-300)) {
					EigenDecomposition e = new EigenDecomposition(jacobian(k, L, y, f, g));
					for (double re : e.getRealEigenvalues()) {
						if (!(re < 0)) {
							return null;
						}
					}
					return y;
				}
			}
		} catch (MathRuntimeException | MathIllegalArgumentException | MathIllegalStateException e) {
			return null;
		}
		return null;
	}

	/** The Jacobian of the rates at y by central differences; f receives the rates at y. */
	private static RealMatrix jacobian(NcViscoelasticMode.Kernel k, double[][] L, double[] y, double[] f,
			double[] g) {
		int n = y.length;
		k.rates(y, 0, L, f);
		double[][] J = new double[n][n];
		double[] z = y.clone();
		double[] h = new double[n];
		for (int j = 0; j < n; j++) {
			double step = 1e-6 * Math.max(Math.abs(y[j]), 1e-3);
			z[j] = y[j] + step;
			k.rates(z, 0, L, g);
			System.arraycopy(g, 0, h, 0, n);
			z[j] = y[j] - step;
			k.rates(z, 0, L, g);
			z[j] = y[j];
			for (int i = 0; i < n; i++) {
				J[i][j] = (h[i] - g[i]) / (2 * step);
			}
		}
		return new Array2DRowRealMatrix(J, false);
	}
}
