/*
 * Stand-in for the JavaBuilders library (org.javabuilders), which no package registry serves.
 * Own code with only what this project calls.
 */
package org.javabuilders;

/**
 * Turns a text value of the YAML file into a value of the type it is registered for.
 */
public interface IValueHandler {

	/**
	 * @param value the text written in the YAML file
	 * @return the value to pass to the component's setter
	 */
	Object getValue(String value);
}
