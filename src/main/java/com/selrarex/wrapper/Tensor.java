/*
 * Small 3x3 array helpers. Every operation returns a new array and leaves its inputs unchanged,
 * except put, which writes into y. get and put convert between the packed six-entry form and a
 * full symmetric matrix.
 */
package com.selrarex.wrapper;

/**
 * 3x3 tensor arithmetic for the constitutive equations; symmetric tensors are packed as (11, 12,
 * 13, 22, 23, 33).
 */
final class Tensor {

	/**
	 * Row and column of each packed slot; get fills both (i, j) and (j, i), so the result is
	 * symmetric.
	 */
	private static final int[][] PACK = { { 0, 0 }, { 0, 1 }, { 0, 2 }, { 1, 1 }, { 1, 2 }, { 2, 2 } };

	private Tensor() {
	}

	static double[][] get(double[] y, int off) {
		double[][] m = new double[3][3];
		for (int k = 0; k < 6; k++) {
			m[PACK[k][0]][PACK[k][1]] = y[off + k];
			m[PACK[k][1]][PACK[k][0]] = y[off + k];
		}
		return m;
	}

	/**
	 * Only the upper triangle of m is read, so any asymmetry in m is dropped.
	 */
	static void put(double[][] m, double[] y, int off) {
		for (int k = 0; k < 6; k++) {
			y[off + k] = m[PACK[k][0]][PACK[k][1]];
		}
	}

	static double[][] mul(double[][] a, double[][] b) {
		double[][] c = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				c[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
			}
		}
		return c;
	}

	static double[][] transpose(double[][] a) {
		double[][] c = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				c[i][j] = a[j][i];
			}
		}
		return c;
	}

	/** a + f b. */
	static double[][] add(double[][] a, double[][] b, double f) {
		double[][] c = new double[3][3];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				c[i][j] = a[i][j] + f * b[i][j];
			}
		}
		return c;
	}

	static double[][] scale(double[][] a, double f) {
		// Adds f times a to a zero matrix, giving f a as a new array.
		return add(new double[3][3], a, f);
	}

	/** a + f I. */
	static double[][] plusIdentity(double[][] a, double f) {
		// Copies a first, so adding to the diagonal does not change the caller's array.
		double[][] c = scale(a, 1);
		for (int i = 0; i < 3; i++) {
			c[i][i] += f;
		}
		return c;
	}

	/** L.A + A.L^T. */
	static double[][] upperConvected(double[][] L, double[][] A) {
		// The result is symmetric whenever A is symmetric.
		return add(mul(L, A), mul(A, transpose(L)), 1);
	}

	static double[][] sym(double[][] L) {
		return scale(add(L, transpose(L), 1), 0.5);
	}

	static double trace(double[][] a) {
		return a[0][0] + a[1][1] + a[2][2];
	}

	/** a:b. */
	static double contract(double[][] a, double[][] b) {
		double s = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				s += a[i][j] * b[i][j];
			}
		}
		return s;
	}

	/** sqrt(2 D:D). */
	static double rate(double[][] D) {
		// For simple shear with rate g, D holds g/2 at 12 and 21, so D:D = g^2/2 and the result is
		// |g|.
		return Math.sqrt(2 * contract(D, D));
	}
}
