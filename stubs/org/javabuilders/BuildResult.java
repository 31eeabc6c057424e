/*
 * Stand-in for the JavaBuilders library (org.javabuilders), which no package registry serves.
 * Own code with only what this project calls.
 */
package org.javabuilders;

import java.util.Collections;
import java.util.Map;

/**
 * What SwingJavaBuilder.build(Object) made: the named components of the YAML file.
 */
public class BuildResult {

	private final Map<String, Object> named;

	public BuildResult(Map<String, Object> named) {
		this.named = Collections.unmodifiableMap(named);
	}

	/** @return the component built under this name, or null */
	public Object get(String name) {
		return named.get(name);
	}
}
