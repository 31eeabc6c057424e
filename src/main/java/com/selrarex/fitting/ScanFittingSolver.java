/*
 * Builds a native scan optimisation task around the dependence's native handle and shows as
 * "Scan"; FittingTask lists it third.
 */
package com.selrarex.fitting;

import com.selrarex.models.TemperatureDependence;
import com.selrarex.wrapper.NcOptimisationTask;
import com.selrarex.wrapper.NcScanOptimisationTask;

public class ScanFittingSolver extends BaseFittingTaskSolver {

	@Override
	public NcOptimisationTask buildCPPFittingTask(TemperatureDependence temperatureDependence) {
		return new NcScanOptimisationTask(temperatureDependence.getCppDependence());
	}

	public String toString() {
		return "Scan";
	}

}
