/*
 * Builds a native Migrad optimisation task around the dependence's native handle; FittingTask
 * lists it first, making it the default solver.
 */
package com.selrarex.fitting;

import com.selrarex.models.TemperatureDependence;
import com.selrarex.wrapper.NcMigradOptimisationTask;
import com.selrarex.wrapper.NcOptimisationTask;

public class MigradFittingSolver extends BaseFittingTaskSolver {

	@Override
	public NcOptimisationTask buildCPPFittingTask(TemperatureDependence td) {
		return new NcMigradOptimisationTask(td.getCppDependence());
	}

	public String toString() {
		return "Variable Metric Minimiser";
	}

}
