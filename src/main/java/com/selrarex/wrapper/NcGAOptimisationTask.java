/*
 * Fits the internal variables with a genetic algorithm of 40 individuals over 60 generations.
 * Individual 0 is the start point and the rest are scattered around it. Each generation keeps the
 * two best unchanged and breeds the rest from three-way tournaments by blend crossover and
 * occasional Gaussian mutation. The mutation width shrinks from about 0.92 to 0.005. The lowest
 * cost seen is tracked by cost() and reported as progress after each generation.
 */
package com.selrarex.wrapper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

/**
 * Genetic algorithm over the internal variables: tournament selection, blend crossover,
 * Gaussian mutation narrowing over the generations, and the two best kept each generation.
 */
public class NcGAOptimisationTask extends NcOptimisationTask {

	private static final int POPULATION = 40;
	private static final int GENERATIONS = 60;
	private static final int ELITE = 2;

	/**
	 * A fixed seed gives the same random sequence on every run, so the same data and start values
	 * give the same fit.
	 */
	private final Random random = new Random(20061);

	public NcGAOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	protected void search() {
		int n = getDimension();
		double[] start = startPoint();
		double[][] pop = new double[POPULATION][];
		double[] fit = new double[POPULATION];
		for (int i = 0; i < POPULATION; i++) {
			pop[i] = start.clone();
			// Individual 0 keeps the unperturbed start point, so the population always contains
			// it.
			if (i > 0) {
				for (int j = 0; j < n; j++) {
					// bounded variables span their range within +-4; others two decades around the start
					double width = slots[j].kind >= 3 ? 4 : Math.log(100);
					pop[i][j] = (slots[j].kind >= 3 ? 0 : start[j]) + width * (2 * random.nextDouble() - 1);
				}
			}
			fit[i] = cost(pop[i]);
		}
		for (int generation = 1; generation <= GENERATIONS; generation++) {
			Integer[] order = rank(fit);
			// 0.005^(g/60): generation 1 gives about 0.916, generation 30 about 0.0707, generation
			// 60 exactly 0.005.
			double sigma = Math.pow(0.005, generation / (double) GENERATIONS);
			double[][] next = new double[POPULATION][];
			double[] nextFit = new double[POPULATION];
			for (int e = 0; e < ELITE; e++) {
				// The elites are shared by reference and keep their fitness, so they cost no new
				// evaluation.
				next[e] = pop[order[e]];
				nextFit[e] = fit[order[e]];
			}
			for (int i = ELITE; i < POPULATION; i++) {
				double[] a = pop[tournament(fit)];
				double[] b = pop[tournament(fit)];
				double[] child = new double[n];
				for (int j = 0; j < n; j++) {
					// w is drawn from [-0.3, 1.3], so each coordinate may land up to 30% of the
					// parent gap beyond either parent.
					double w = -0.3 + 1.6 * random.nextDouble();
					child[j] = a[j] + w * (b[j] - a[j]);
					// Each coordinate is mutated with probability 0.3.
					if (random.nextDouble() < 0.3) {
						child[j] += sigma * random.nextGaussian();
					}
				}
				next[i] = child;
				nextFit[i] = cost(child);
			}
			pop = next;
			fit = nextFit;
			progress(100.0 * generation / GENERATIONS, bestCost);
		}
	}

	/**
	 * The three indices are drawn with replacement, so one individual may meet itself; the lowest
	 * fitness wins, and ties keep the earlier compared index.
	 */
	private int tournament(double[] fit) {
		int a = random.nextInt(fit.length);
		int b = random.nextInt(fit.length);
		int c = random.nextInt(fit.length);
		int best = fit[a] <= fit[b] ? a : b;
		return fit[best] <= fit[c] ? best : c;
	}

	/**
	 * Returns the indices ordered by ascending fitness, so order[0] is the best.
	 */
	private static Integer[] rank(final double[] fit) {
		Integer[] order = new Integer[fit.length];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		Arrays.sort(order, new Comparator<Integer>() {
			public int compare(Integer x, Integer y) {
				return Double.compare(fit[x], fit[y]);
			}
		});
		return order;
	}

	@Override
	public String toString() {
		return "Genetic Algorithm";
	}
}
