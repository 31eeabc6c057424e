package com.selrarex.wrapper;

public class NcSimplexOptimisationTask extends NcOptimisationTask {

	public NcSimplexOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	public void minimise() {
	}
}
