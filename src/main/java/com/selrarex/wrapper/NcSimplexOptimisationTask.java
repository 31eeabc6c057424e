/*
 * Minimises the cost of the enclosing optimisation task with the commons-math3 Nelder-Mead
 * optimizer, in up to RESTARTS + 1 rounds. Each round starts from a copy of bestU when one exists,
 * otherwise from startPoint(). One convergence checker is shared by all rounds: it reports
 * progress and judges convergence by the relative change of the cost. The loop stops once a round
 * fails to lower bestCost by more than a factor of 1e-6, and reaching the evaluation cap ends only
 * the current round.
 */
package com.selrarex.wrapper;

import org.apache.commons.math3.exception.TooManyEvaluationsException;
import org.apache.commons.math3.optim.ConvergenceChecker;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * Nelder-Mead simplex (commons-math3) on the internal variables, restarted from the best point
 * while a restart still improves it.
 */
public class NcSimplexOptimisationTask extends NcOptimisationTask {

	/**
	 * The cap applies to each round on its own; going past it throws TooManyEvaluationsException,
	 * which is caught below.
	 */
	private static final int MAX_EVALUATIONS = 4000;
	private static final int RESTARTS = 3;

	public NcSimplexOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	protected void search() {
		int n = getDimension();
		// the optimizer passes no iteration number: progress goes out once per step of the simplex
		final int[] lastEvaluation = { -1 };
		final int[] round = { 0 };
		ConvergenceChecker<PointValuePair> checker = new ConvergenceChecker<PointValuePair>() {
			public boolean converged(int iteration, PointValuePair previous, PointValuePair current) {
				if (evaluationCount != lastEvaluation[0]) {
					lastEvaluation[0] = evaluationCount;
					// Progress is split into RESTARTS + 1 = 4 equal shares: for example, round 1
					// after 2000 evaluations gives (1 + 0.5) / 4, so 37.5 percent.
					double done = (round[0] + Math.min(1.0, evaluationCount / (double) MAX_EVALUATIONS)) / (RESTARTS + 1);
					progress(100 * done, Math.abs(previous.getValue() - current.getValue()));
				}
				double p = previous.getValue();
				double c = current.getValue();
				// The relative tolerance of 1e-10 has an absolute floor of 1e-18, so two costs of
				// exactly zero still count as converged.
				return Math.abs(p - c) <= 1e-10 * Math.max(Math.abs(p), Math.abs(c)) + 1e-18;
			}
		};
		double previousBest = Double.POSITIVE_INFINITY;
		for (round[0] = 0; round[0] <= RESTARTS; round[0]++) {
			double[] start = bestU != null ? bestU.clone() : startPoint();
			try {
				new SimplexOptimizer(checker).optimize(new MaxEval(MAX_EVALUATIONS),
						new ObjectiveFunction(u -> cost(u)), GoalType.MINIMIZE,
						new InitialGuess(start), new NelderMeadSimplex(n, 1.0));
			} catch (TooManyEvaluationsException ex) {
				debug("Simplex stopped after " + MAX_EVALUATIONS + " evaluations");
			}
			// Written as a negated comparison so that a NaN bestCost also ends the loop; in the
			// first round previousBest is infinite, so any finite bestCost continues.
			if (!(bestCost < previousBest * (1 - 1e-6))) {
				break;
			}
			previousBest = bestCost;
		}
	}

	@Override
	public String toString() {
		return "Simplex";
	}
}
