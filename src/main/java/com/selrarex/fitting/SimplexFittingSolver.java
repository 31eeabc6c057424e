/*
 * Builds a native simplex optimisation task around the dependence's native handle and shows as
 * "Simplex"; FittingTask lists it second.
 */
package com.selrarex.fitting;

import com.selrarex.models.TemperatureDependence;
import com.selrarex.wrapper.NcOptimisationTask;
import com.selrarex.wrapper.NcSimplexOptimisationTask;

public class SimplexFittingSolver extends BaseFittingTaskSolver {

	@Override
	public NcOptimisationTask buildCPPFittingTask(TemperatureDependence td) {
		return new NcSimplexOptimisationTask(td.getCppDependence());
	}

	public String toString() {
		return "Simplex";
	}

}
