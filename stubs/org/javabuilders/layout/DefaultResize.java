/*
 * Stand-in for the JavaBuilders library (org.javabuilders), which no package registry serves.
 * Own code with only what this project calls.
 */
package org.javabuilders.layout;

/**
 * How a component grows in its MigLayout cell when the YAML file gives it no constraints.
 */
public enum DefaultResize {
	NONE(""), X_AXIS("growx"), Y_AXIS("growy"), BOTH("grow");

	private final String constraints;

	private DefaultResize(String constraints) {
		this.constraints = constraints;
	}

	/** @return the MigLayout component constraints for this resize */
	public String getConstraints() {
		return constraints;
	}
}
