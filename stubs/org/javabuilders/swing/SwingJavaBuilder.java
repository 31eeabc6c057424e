/*
 * Stand-in for the JavaBuilders library (org.javabuilders), which no package registry serves.
 * Own code with only what this project calls: it builds a Swing object from the YAML file
 * <ClassName>.yml beside its class (read with snakeyaml, laid out with MigLayout).
 *
 * The file holds one entry, the type of the object built, with these keys:
 *   layout      MigLayout constraints of the object's content (default "")
 *   content     list of child components, each {TypeName: {keys}}; TypeName is a javax.swing
 *               class, a class of the built object's package or a fully qualified name
 *   name        the component's name; it is also put in the object's field of that name
 *   constraints MigLayout constraints of a child (default: the type's defaultResize)
 *   onAction    method of the built object called on the component's action, with the
 *               ActionEvent as its argument or with none
 *   any other   a property set through its setter; texts are looked up in the resource bundles,
 *               values of other types go through the value handler registered for the type
 * A window is packed after it is built.
 */
package org.javabuilders.swing;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.RootPaneContainer;

import net.miginfocom.swing.MigLayout;

import org.javabuilders.BuildResult;
import org.javabuilders.IValueHandler;
import org.yaml.snakeyaml.Yaml;

public class SwingJavaBuilder {

	private static final Logger log = Logger.getLogger(SwingJavaBuilderConfig.class.getSimpleName());

	private static final SwingJavaBuilderConfig config = new SwingJavaBuilderConfig();

	private final Object target;

	private SwingJavaBuilder(Object target) {
		this.target = target;
	}

	public static SwingJavaBuilderConfig getConfig() {
		return config;
	}

	/**
	 * Builds the object from the YAML file named after its class.
	 * @return the result of the build
	 */
	public static BuildResult build(Object target) {
		Map<?, ?> document = load(target.getClass());
		if (document == null || document.size() != 1) {
			throw new IllegalStateException(target.getClass().getSimpleName() + ".yml must hold one root entry");
		}
		SwingJavaBuilder builder = new SwingJavaBuilder(target);
		Object rootProperties = document.values().iterator().next();
		builder.apply(target, rootProperties instanceof Map ? (Map<?, ?>) rootProperties : null, true);
		if (target instanceof Window) {
			((Window) target).pack();
		}
		log.fine("Built " + target.getClass().getName());
		return new BuildResult();
	}

	/**
	 * Reads <ClassName>.yml beside the class; when the property javabuilders.dev.src names a
	 * source folder (URL) holding the file, it is read from there.
	 */
	private static Map<?, ?> load(Class<?> type) {
		String fileName = type.getSimpleName() + ".yml";
		URL url = null;
		String devSource = System.getProperty("javabuilders.dev.src");
		if (devSource != null) {
			try {
				URL devUrl = new URL(devSource + "/" + type.getPackage().getName().replace('.', '/') + "/" + fileName);
				if (new java.io.File(devUrl.toURI()).exists()) {
					url = devUrl;
				}
			} catch (Exception ex) {
				log.warning("Bad javabuilders.dev.src " + devSource + ": " + ex);
			}
		}
		if (url == null) {
			url = type.getResource(fileName);
		}
		if (url == null) {
			throw new IllegalStateException("Resource not found: " + fileName + " beside " + type.getName());
		}
		try (InputStream in = url.openStream()) {
			return new Yaml().load(in);
		} catch (IOException ex) {
			throw new IllegalStateException("Could not read " + url, ex);
		}
	}

	private void apply(Object component, Map<?, ?> properties, boolean root) {
		if (properties == null) {
			return;
		}
		Container content = component instanceof RootPaneContainer
				? ((RootPaneContainer) component).getContentPane() : (Container) component;
		if (root || properties.containsKey("layout")) {
			Object layout = properties.get("layout");
			content.setLayout(new MigLayout(layout == null ? "" : layout.toString()));
		}
		for (Map.Entry<?, ?> entry : properties.entrySet()) {
			String key = entry.getKey().toString();
			Object value = entry.getValue();
			if (key.equals("layout") || key.equals("constraints")) {
				continue;
			} else if (key.equals("content")) {
				for (Object child : (List<?>) value) {
					addChild(content, (Map<?, ?>) child);
				}
			} else if (key.equals("onAction")) {
				bindAction(component, value.toString());
			} else if (key.equals("name")) {
				((java.awt.Component) component).setName(value.toString());
				setField(value.toString(), component);
			} else {
				setProperty(component, key, value);
			}
		}
	}

	private void addChild(Container parent, Map<?, ?> child) {
		Map.Entry<?, ?> entry = child.entrySet().iterator().next();
		Class<?> type = findClass(entry.getKey().toString());
		java.awt.Component component;
		try {
			component = (java.awt.Component) type.getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			throw new IllegalStateException("Could not create " + type.getName(), ex);
		}
		Map<?, ?> properties = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : null;
		apply(component, properties, false);
		if (parent.getLayout() instanceof MigLayout) {
			Object constraints = properties == null ? null : properties.get("constraints");
			parent.add(component, constraints != null ? constraints.toString()
					: config.getDefaultResize(type).getConstraints());
		} else {
			parent.add(component);
		}
	}

	private Class<?> findClass(String name) {
		String[] candidates = { "javax.swing." + name, target.getClass().getPackage().getName() + "." + name, name };
		for (String candidate : candidates) {
			try {
				return Class.forName(candidate);
			} catch (ClassNotFoundException ex) {
				// try the next candidate
			}
		}
		throw new IllegalStateException("Unknown component type " + name);
	}

	private void setField(String name, Object value) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(target, value);
				return;
			} catch (NoSuchFieldException ex) {
				// look in the super class
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	private void bindAction(Object component, String methodName) {
		final Method method = findMethod(methodName);
		ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				try {
					if (method.getParameterCount() == 1) {
						method.invoke(target, event);
					} else {
						method.invoke(target);
					}
				} catch (InvocationTargetException ex) {
					throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause()
							: new IllegalStateException(ex.getCause());
				} catch (IllegalAccessException ex) {
					throw new IllegalStateException(ex);
				}
			}
		};
		try {
			component.getClass().getMethod("addActionListener", ActionListener.class).invoke(component, listener);
		} catch (Exception ex) {
			throw new IllegalStateException(component.getClass().getName() + " has no action", ex);
		}
	}

	private Method findMethod(String name) {
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				Class<?>[] parameters = method.getParameterTypes();
				if (method.getName().equals(name) && (parameters.length == 0
						|| parameters.length == 1 && parameters[0].isAssignableFrom(ActionEvent.class))) {
					method.setAccessible(true);
					return method;
				}
			}
		}
		throw new IllegalStateException("No method " + name + " in " + target.getClass().getName());
	}

	private void setProperty(Object component, String key, Object value) {
		String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		for (Method method : component.getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterCount() == 1) {
				Object converted = convert(value, method.getParameterTypes()[0]);
				if (converted != null) {
					try {
						method.invoke(component, converted);
						return;
					} catch (Exception ex) {
						throw new IllegalStateException("Could not set " + key + " of " + component.getClass().getName(), ex);
					}
				}
			}
		}
		throw new IllegalStateException("Cannot set " + key + "=" + value + " on " + component.getClass().getName());
	}

	private Object convert(Object value, Class<?> type) {
		if (value instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
			return value;
		}
		if (value instanceof String) {
			if (type == String.class) {
				return config.getText((String) value);
			}
			IValueHandler handler = config.getValueHandler(type);
			if (handler != null) {
				return handler.getValue((String) value);
			}
		}
		return null;
	}
}
