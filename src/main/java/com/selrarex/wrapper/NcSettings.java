/*
 * Holds the integration method for the solver, starting at the Runge-Kutta default, which can be
 * replaced while the default stays readable.
 */
package com.selrarex.wrapper;

/**
 * Solver settings; the program's settings.Settings extends it.
 */
public class NcSettings {

	protected IntegrationMethod defaultIntegrationMethod = IntegrationMethod.RungeKutta;
	/**
	 * Starts as a copy of the default; this relies on defaultIntegrationMethod being declared
	 * above.
	 */
	protected IntegrationMethod integrationMethod = defaultIntegrationMethod;

	public IntegrationMethod getIntegrationMethod() {
		return integrationMethod;
	}

	public void setIntegrationMethod(IntegrationMethod integrationMethod) {
		this.integrationMethod = integrationMethod;
	}

	public IntegrationMethod getDefaultIntegrationMethod() {
		return defaultIntegrationMethod;
	}

	public void delete() {
	}
}
