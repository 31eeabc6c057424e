package com.selrarex.wrapper;

import static com.selrarex.wrapper.ParameterDefinition.min;
import static com.selrarex.wrapper.ParameterDefinition.range;
import static com.selrarex.wrapper.ParameterDefinition.time;

/**
 * A viscoelastic mode: a differential constitutive equation integrated in time.
 * <p>
 * The state of a mode is a symmetric tensor stored as (11, 12, 13, 22, 23, 33), zero at rest: A - I
 * for the conformation models (Maxwell, Giesekus, FENE-P), tau / G for the stress models (PTT,
 * White-Metzner), S - I/3 followed by the stretch minus one for DCPP.
 */
public class NcViscoelasticMode extends NcMode {

	private static final String LIN = "Linear";
	private static final String NL = "Non-linear";

	@Override
	ParameterDefinition[] definitionsOf(String typeName) {
		ParameterDefinition g = min("G", LIN, 1e4, 0, true);
		ParameterDefinition lambda = time("lambda", LIN, 1);
		switch (typeName) {
		case "Maxwell":
			return new ParameterDefinition[] { g, lambda };
		case "Giesekus":
			return new ParameterDefinition[] { g, lambda, range("alpha", NL, 0.3, 0, false, 1, false) };
		case "PTT":
			return new ParameterDefinition[] { g, lambda, min("eps", NL, 0.1, 0, false),
					range("xi", NL, 0, 0, false, 1, true) };
		case "White-Metzner":
			return new ParameterDefinition[] { g, lambda, min("a", NL, 1, 0, false) };
		case "FENE-P":
			return new ParameterDefinition[] { g, lambda, min("L2", NL, 100, 3, true) };
		case "DCPP":
			return new ParameterDefinition[] { g, time("lambda_b", LIN, 1), time("lambda_s", NL, 0.1),
					min("q", NL, 5, 1, false), range("xi", NL, 0.2, 0, false, 1, true) };
		default:
			return null;
		}
	}

	@Override
	public int getRelaxationTimeParameterIndex() {
		return 1;
	}

	/** The equations of this mode with its relaxation times multiplied by aT. */
	Kernel kernel(double aT) {
		return new Kernel(typeName(), shiftedParameters(aT));
	}

	/** The evolution equation and the stress of one mode at fixed parameters. */
	static final class Kernel {
		private final String type;
		private final double[] p;
		private final double G;
		private final double lambda;

		Kernel(String type, double[] p) {
			this.type = type;
			this.p = p;
			this.G = p[0];
			this.lambda = p[1];
		}

		int size() {
			return "DCPP".equals(type) ? 7 : 6;
		}

		/** The longest relaxation time. */
		double relaxationTime() {
			return "DCPP".equals(type) ? Math.max(p[1], p[2]) : lambda;
		}

		/** The shortest relaxation time. */
		double shortestTime() {
			return "DCPP".equals(type) ? Math.min(p[1], p[2]) : lambda;
		}

		double modulus() {
			return G;
		}

		/** d tau12/dt at state y (from offset off) moving at dy. */
		double shearStressRate(double[] y, int off, double[] dy) {
			if (!"FENE-P".equals(type) && !"DCPP".equals(type)) {
				return G * dy[off + 1];
			}
			int n = size();
			double big = 1;
			double move = 0;
			for (int i = 0; i < n; i++) {
				big = Math.max(big, Math.abs(y[off + i]));
				move = Math.max(move, Math.abs(dy[off + i]));
			}
			if (move == 0) {
				return 0;
			}
			double h = 1e-7 * big / move;
			double[] a = y.clone();
			double[] b = y.clone();
			for (int i = 0; i < n; i++) {
				a[off + i] += h * dy[off + i];
				b[off + i] -= h * dy[off + i];
			}
			return (stress(a, off)[0][1] - stress(b, off)[0][1]) / (2 * h);
		}

		/** dy/dt at state y (from offset off) under velocity gradient L, written to dy at off. */
		void rates(double[] y, int off, double[][] L, double[] dy) {
			double[][] X = Tensor.get(y, off);
			double[][] D = Tensor.sym(L);
			double[][] R;
			switch (type) {
			case "Maxwell":
			case "Giesekus":
			case "FENE-P": {
				double[][] A = Tensor.plusIdentity(X, 1);
				R = Tensor.upperConvected(L, A);
				double[][] relax;
				if ("Maxwell".equals(type)) {
					relax = X;
				} else if ("Giesekus".equals(type)) {
					relax = Tensor.add(X, Tensor.mul(X, X), p[2]);
				} else {
					double z = feneZ(X);
					relax = Tensor.plusIdentity(Tensor.scale(X, z), z - 1);
				}
				R = Tensor.add(R, relax, -1 / lambda);
				break;
			}
			case "PTT": {
				double tr = Math.min(p[2] * Tensor.trace(X), 700);
				R = Tensor.upperConvected(L, X);
				R = Tensor.add(R, Tensor.add(Tensor.mul(D, X), Tensor.mul(X, D), 1), -p[3]);
				R = Tensor.add(R, D, 2);
				R = Tensor.add(R, X, -Math.exp(tr) / lambda);
				break;
			}
			case "White-Metzner": {
				double rate = Tensor.rate(D);
				R = Tensor.upperConvected(L, X);
				R = Tensor.add(R, D, 2);
				R = Tensor.add(R, X, -(1 + p[2] * lambda * rate) / lambda);
				break;
			}
			case "DCPP": {
				double lb = p[1], ls = p[2], q = p[3], xi = p[4];
				double stretch = 1 + y[off + 6];
				double[][] S = Tensor.plusIdentity(X, 1.0 / 3);
				double ds = Tensor.contract(D, S);
				R = Tensor.scale(Tensor.upperConvected(L, S), 1 - xi / 2);
				double[][] Lt = Tensor.transpose(L);
				R = Tensor.add(R, Tensor.add(Tensor.mul(Lt, S), Tensor.mul(S, L), 1), -xi / 2);
				R = Tensor.add(R, S, -(1 - xi) * 2 * ds);
				R = Tensor.add(R, X, -1 / (lb * stretch * stretch));
				double nu = 2 / q;
				double dl = stretch * ds - (stretch - 1) * Math.exp(Math.min(nu * (stretch - 1), 700)) / ls;
				if (stretch >= q && dl > 0) {
					dl = 0;
				}
				dy[off + 6] = dl;
				break;
			}
			default:
				throw new IllegalStateException(type);
			}
			Tensor.put(R, dy, off);
		}

		private double feneZ(double[][] X) {
			double room = p[2] - 3 - Tensor.trace(X);
			// Past full extension the relaxation becomes huge, so that the integrator steps back.
			return (p[2] - 3) / Math.max(room, 1e-9 * (p[2] - 3));
		}

		/** The stress (Pa) of the state y at offset off. */
		double[][] stress(double[] y, int off) {
			double[][] X = Tensor.get(y, off);
			switch (type) {
			case "FENE-P": {
				double z = feneZ(X);
				return Tensor.scale(Tensor.plusIdentity(Tensor.scale(X, z), z - 1), G);
			}
			case "DCPP": {
				double l2 = (1 + y[off + 6]) * (1 + y[off + 6]);
				return Tensor.scale(Tensor.plusIdentity(Tensor.scale(X, 3 * l2), l2 - 1), G / (1 - p[4]));
			}
			default:
				return Tensor.scale(X, G);
			}
		}
	}
}
