/*
 * Stand-in for the JavaBuilders library (org.javabuilders), which no package registry serves.
 * Own code with only what this project calls.
 */
package org.javabuilders;

import org.javabuilders.layout.DefaultResize;

/**
 * Builder settings for one type: how its values are read and how its components grow by default.
 */
public class TypeDefinition {

	private IValueHandler valueHandler;
	private DefaultResize defaultResize;

	public TypeDefinition valueHandler(IValueHandler handler) {
		this.valueHandler = handler;
		return this;
	}

	public TypeDefinition defaultResize(DefaultResize resize) {
		this.defaultResize = resize;
		return this;
	}

	public IValueHandler getValueHandler() {
		return valueHandler;
	}

	public DefaultResize getDefaultResize() {
		return defaultResize;
	}
}
