package com.selrarex.wrapper;

/**
 * Scans each parameter in turn over a grid of 20 values, keeping the best, for a few sweeps.
 * The grid lies between the parameter's bounds, log spaced when both ends are positive; a
 * missing bound (or a zero lower bound of a positive value) lies two decades from the current
 * value. After the first sweep each grid is centred on the best value and narrows sweep by
 * sweep.
 */
public class NcScanOptimisationTask extends NcOptimisationTask {

	private static final int POINTS = 20;
	private static final int SWEEPS = 12;
	private static final double SHRINK = 0.6;

	public NcScanOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	protected void search() {
		int n = getDimension();
		double[] u = startPoint();
		double[] p = toExternal(u);
		double[] from = new double[n];
		double[] to = new double[n];
		for (int i = 0; i < n; i++) {
			Slot s = slots[i];
			double v = p[i];
			boolean lowerMissing = !(s.kind == 1 || s.kind >= 3) || (s.lo == 0 && v > 0);
			boolean upperMissing = !(s.kind == 2 || s.kind >= 3);
			from[i] = !lowerMissing ? s.lo : (v > 0 ? v / 100 : (v < 0 ? v * 100 : -100));
			to[i] = !upperMissing ? s.hi : (v > 0 ? v * 100 : (v < 0 ? v / 100 : 100));
		}
		double best = cost(u);
		double shrink = 1;
		for (int sweep = 0; sweep < SWEEPS; sweep++) {
			for (int i = 0; i < n; i++) {
				// the grid spans the whole range at first, then narrows around the best value
				double v = slots[i].toExternal(u[i]);
				double a = from[i];
				double b = to[i];
				if (sweep > 0) {
					if (a > 0 && b > 0) {
						double r = Math.pow(b / a, shrink / 2);
						a = Math.max(a, v / r);
						b = Math.min(b, v * r);
					} else {
						double w = (b - a) * shrink / 2;
						a = Math.max(a, v - w);
						b = Math.min(b, v + w);
					}
				}
				double[] grid = grid(slots[i], a, b);
				for (int k = 0; k < grid.length; k++) {
					double[] trial = u.clone();
					trial[i] = slots[i].toInternal(grid[k]);
					double c = cost(trial);
					if (c < best) {
						best = c;
						u = trial;
					}
				}
				progress(100.0 * (sweep * n + i + 1) / (SWEEPS * n), best);
			}
			shrink *= SHRINK;
		}
	}

	/** 20 values from a to b, strict bounds kept out by the change of variable. */
	private static double[] grid(Slot s, double a, double b) {
		double[] g = new double[POINTS];
		boolean log = a > 0 && b > 0;
		for (int k = 0; k < POINTS; k++) {
			double f = k / (double) (POINTS - 1);
			g[k] = log ? a * Math.pow(b / a, f) : a + f * (b - a);
			g[k] = s.toExternal(s.toInternal(g[k]));
		}
		return g;
	}

	@Override
	public String toString() {
		return "Scan";
	}
}
