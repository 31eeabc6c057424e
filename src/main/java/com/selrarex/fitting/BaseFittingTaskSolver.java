package com.selrarex.fitting;

/**
 * Common base of the solvers a FittingTask offers; toString of each subclass is its label.
 */
public abstract class BaseFittingTaskSolver implements FittingTaskSolver {
}
