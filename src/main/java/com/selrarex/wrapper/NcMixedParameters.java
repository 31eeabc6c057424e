/*
 * Stores one value per key in an EnumMap, boxed as String, Double or Integer. Setting a key again
 * replaces its value. Each getter converts whatever is stored or returns its fallback.
 */
package com.selrarex.wrapper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Typed values stored under {@link NcMixedParameterKey}s.
 */
public class NcMixedParameters {

	private final Map<NcMixedParameterKey, Object> values = new EnumMap<NcMixedParameterKey, Object>(NcMixedParameterKey.class);

	public boolean exists(NcMixedParameterKey key) {
		return values.containsKey(key);
	}

	public void set(NcMixedParameterKey key, String value) {
		values.put(key, value);
	}

	public void set(NcMixedParameterKey key, double value) {
		values.put(key, Double.valueOf(value));
	}

	public void set(NcMixedParameterKey key, int value) {
		values.put(key, Integer.valueOf(value));
	}

	/** null when unset. */
	public String getString(NcMixedParameterKey key) {
		Object v = values.get(key);
		// A stored number comes back as its text; for example, set(x0, 2) gives "2".
		return v == null ? null : v.toString();
	}

	/** NaN when unset. */
	public double getDouble(NcMixedParameterKey key) {
		Object v = values.get(key);
		// A stored string gives NaN, as an unset key does.
		return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
	}

	/** 0 when unset. */
	public int getInt(NcMixedParameterKey key) {
		Object v = values.get(key);
		// intValue truncates a stored double toward zero, so 2.9 gives 2; a stored string gives 0.
		return v instanceof Number ? ((Number) v).intValue() : 0;
	}
}
