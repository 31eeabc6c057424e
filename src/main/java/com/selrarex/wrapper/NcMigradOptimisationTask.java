package com.selrarex.wrapper;

public class NcMigradOptimisationTask extends NcOptimisationTask {

	public NcMigradOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	public void minimise() {
	}
}
