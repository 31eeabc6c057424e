package com.selrarex.wrapper;

public class NcGAOptimisationTask extends NcOptimisationTask {

	public NcGAOptimisationTask(NcTemperatureDependence td) {
		super(td);
	}

	@Override
	public void minimise() {
	}
}
