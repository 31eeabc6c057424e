package com.selrarex.wrapper;

public class NcScanOptimisationTask extends NcOptimisationTask {

	public NcScanOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	public void minimise() {
	}
}
