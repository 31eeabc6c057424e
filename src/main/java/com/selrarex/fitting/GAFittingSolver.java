/*
 * Builds a native genetic-algorithm optimisation task around the dependence's native handle and
 * shows as "Genetic Algorithm"; FittingTask's default solver list does not include it.
 */
package com.selrarex.fitting;

import com.selrarex.models.TemperatureDependence;
import com.selrarex.wrapper.NcGAOptimisationTask;
import com.selrarex.wrapper.NcOptimisationTask;

public class GAFittingSolver extends BaseFittingTaskSolver {

	@Override
	public NcOptimisationTask buildCPPFittingTask(TemperatureDependence temperatureDependence) {
		return new NcGAOptimisationTask(temperatureDependence.getCppDependence());
	}

	public String toString() {
		return "Genetic Algorithm";
	}

}
