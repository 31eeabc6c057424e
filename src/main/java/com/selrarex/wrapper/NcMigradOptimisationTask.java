/*
 * Minimises the cost over the internal variables by a quasi-Newton search that keeps an inverse
 * Hessian estimate h. Each iteration moves along -h g, chosen by a halving line search, then
 * updates h from the step and the change in gradient. h falls back to the identity whenever it
 * stops giving a descent direction or its step fails. The search ends on a small EDM, a failed
 * search from the identity, a negligible step, or after 200 iterations.
 */
package com.selrarex.wrapper;

/**
 * Variable metric minimiser: quasi-Newton (BFGS) on the internal variables, with central
 * finite-difference gradients and a backtracking line search. The estimated distance to the
 * minimum (EDM, half of g.H.g) is reported as the gain.
 */
public class NcMigradOptimisationTask extends NcOptimisationTask {

	private static final int MAX_ITERATIONS = 200;

	public NcMigradOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	protected void search() {
		int n = getDimension();
		double[] x = startPoint();
		double f = cost(x);
		double[] g = gradient(x);
		double[][] h = identity(n);
		// fresh marks that h is still the plain identity. A failed line search then ends the
		// search, and the first accepted step rescales h.
		boolean fresh = true;

		for (int iteration = 1; iteration <= MAX_ITERATIONS; iteration++) {
			double[] d = times(h, g, -1);
			double slope = dot(g, d);
			// The negated test also catches a NaN slope, not only a non-descent direction.
			if (!(slope < 0)) {
				h = identity(n);
				fresh = true;
				d = times(h, g, -1);
				slope = dot(g, d);
			}
			// slope is -g.h.g, so this is the EDM, g.h.g / 2.
			double edm = -slope / 2;
			progress(100.0 * iteration / MAX_ITERATIONS, edm);
			// The tolerance is relative to f: f = 2 gives 2e-8 plus 1e-16. The added 1e-16 still
			// lets the search stop when f is 0.
			if (edm <= 1e-8 * f + 1e-16) {
				break;
			}
			// backtracking line search (Armijo); the first step moves no variable by more than 2
			double step = 1;
			double largest = 0;
			for (double v : d) {
				largest = Math.max(largest, Math.abs(v));
			}
			// Example: a largest component of 8 makes the first step 0.25.
			if (largest * step > 2) {
				step = 2 / largest;
			}
			double[] xNew = null;
			double fNew = f;
			boolean accepted = false;
			// Up to 40 halvings, so the last step tried is 2^-39 of the first, about 1.8e-12.
			for (int k = 0; k < 40; k++) {
				xNew = axpy(x, d, step);
				fNew = cost(xNew);
				// slope is negative, so acceptance needs a decrease of at least 1e-4 * step *
				// |slope|.
				if (fNew <= f + 1e-4 * step * slope) {
					accepted = true;
					break;
				}
				step /= 2;
			}
			if (!accepted) {
				if (fresh) {
					break;
				}
				// After a failure with a learned h, retries from the same x along steepest
				// descent.
				h = identity(n);
				fresh = true;
				continue;
			}
			double[] gNew = gradient(xNew);
			double[] s = new double[n];
			double[] y = new double[n];
			for (int i = 0; i < n; i++) {
				s[i] = xNew[i] - x[i];
				y[i] = gNew[i] - g[i];
			}
			double sy = dot(s, y);
			// Only a positive s.y keeps h positive definite; otherwise the update is skipped and h
			// is kept.
			if (sy > 1e-20) {
				if (fresh) {
					// The identity is scaled to the curvature just seen. Example: s = (1, 0) and y
					// = (4, 0) give s.y = 4, y.y = 16 and scale 0.25.
					double scale = sy / dot(y, y);
					h = identity(n);
					for (int i = 0; i < n; i++) {
						h[i][i] = scale;
					}
					fresh = false;
				}
				update(h, s, y, sy);
			}
			double change = f - fNew;
			x = xNew;
			f = fNew;
			g = gNew;
			if (change <= 1e-14 * f + 1e-30 && maxAbs(s) < 1e-10) {
				break;
			}
		}
	}

	/** Central differences of the cost. */
	private double[] gradient(double[] x) {
		int n = x.length;
		double[] g = new double[n];
		for (int i = 0; i < n; i++) {
			// The step is relative for large values: x = 300 gives 3e-3, and |x| < 1 gives 1e-5.
			// Each gradient costs 2n evaluations.
			double h = 1e-5 * Math.max(1, Math.abs(x[i]));
			double[] xp = x.clone();
			double[] xm = x.clone();
			xp[i] += h;
			xm[i] -= h;
			g[i] = (cost(xp) - cost(xm)) / (2 * h);
		}
		return g;
	}

	/** BFGS update of the inverse Hessian h. */
	private static void update(double[][] h, double[] s, double[] y, double sy) {
		int n = s.length;
		double[] hy = times(h, y, 1);
		double yhy = dot(y, hy);
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				// Standard BFGS inverse update: adds (s.y + y.h.y) s s^T / (s.y)^2 and subtracts
				// (h y s^T + s y^T h) / s.y.
				h[i][j] += ((sy + yhy) * s[i] * s[j]) / (sy * sy) - (hy[i] * s[j] + s[i] * hy[j]) / sy;
			}
		}
	}

	private static double[][] identity(int n) {
		double[][] m = new double[n][n];
		for (int i = 0; i < n; i++) {
			m[i][i] = 1;
		}
		return m;
	}

	/**
	 * Returns factor * m v; m must be square of v's length. A factor of -1 gives the search
	 * direction -h g.
	 */
	private static double[] times(double[][] m, double[] v, double factor) {
		double[] r = new double[v.length];
		for (int i = 0; i < v.length; i++) {
			for (int j = 0; j < v.length; j++) {
				r[i] += factor * m[i][j] * v[j];
			}
		}
		return r;
	}

	private static double dot(double[] a, double[] b) {
		double sum = 0;
		for (int i = 0; i < a.length; i++) {
			sum += a[i] * b[i];
		}
		return sum;
	}

	private static double[] axpy(double[] x, double[] d, double step) {
		double[] r = new double[x.length];
		for (int i = 0; i < x.length; i++) {
			r[i] = x[i] + step * d[i];
		}
		return r;
	}

	private static double maxAbs(double[] v) {
		double m = 0;
		for (double a : v) {
			m = Math.max(m, Math.abs(a));
		}
		return m;
	}

	@Override
	public String toString() {
		return "Variable Metric Minimiser";
	}
}
