/*
 * Stand-in for the JavaBuilders library (org.javabuilders), which no package registry serves.
 * Own code with only what this project calls.
 */
package org.javabuilders.swing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.javabuilders.IValueHandler;
import org.javabuilders.TypeDefinition;
import org.javabuilders.layout.DefaultResize;

/**
 * Settings of SwingJavaBuilder: the resource bundles texts are taken from and the per-type
 * definitions.
 */
public class SwingJavaBuilderConfig {

	private final List<ResourceBundle> bundles = new ArrayList<ResourceBundle>();
	private final Map<Class<?>, TypeDefinition> types = new LinkedHashMap<Class<?>, TypeDefinition>();

	/**
	 * @param baseName name of a bundle on the class path, e.g. "resources" for resources.properties
	 */
	public SwingJavaBuilderConfig addResourceBundle(String baseName) {
		bundles.add(ResourceBundle.getBundle(baseName));
		return this;
	}

	public TypeDefinition forType(Class<?> type) {
		TypeDefinition definition = types.get(type);
		if (definition == null) {
			definition = new TypeDefinition();
			types.put(type, definition);
		}
		return definition;
	}

	/**
	 * @return the text of the key in the first bundle holding it, else the value itself
	 */
	String getText(String value) {
		for (ResourceBundle bundle : bundles) {
			try {
				return bundle.getString(value);
			} catch (MissingResourceException ex) {
				// try the next bundle
			}
		}
		return value;
	}

	/** @return the value handler registered for the type or a super type, or null */
	IValueHandler getValueHandler(Class<?> type) {
		for (Map.Entry<Class<?>, TypeDefinition> entry : types.entrySet()) {
			if (entry.getKey().isAssignableFrom(type) && entry.getValue().getValueHandler() != null) {
				return entry.getValue().getValueHandler();
			}
		}
		return null;
	}

	/** @return the default resize registered for the type or a super type, NONE without one */
	DefaultResize getDefaultResize(Class<?> type) {
		for (Map.Entry<Class<?>, TypeDefinition> entry : types.entrySet()) {
			if (entry.getKey().isAssignableFrom(type) && entry.getValue().getDefaultResize() != null) {
				return entry.getValue().getDefaultResize();
			}
		}
		return DefaultResize.NONE;
	}
}
