/*
 * Lets each solver build a new native optimisation task around a given temperature dependence.
 */
package com.selrarex.fitting;

import com.selrarex.models.TemperatureDependence;
import com.selrarex.wrapper.NcOptimisationTask;

public interface FittingTaskSolver {
	public NcOptimisationTask buildCPPFittingTask(TemperatureDependence temperatureDependence);

}
