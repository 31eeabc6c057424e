package com.selrarex.wrapper;

/**
 * Error scale of a fitted property: linear (relative error) or logarithmic (difference of log10).
 */
public class NcErrorScaleType {

	private final String name;
	private final boolean linear;

	public NcErrorScaleType(String name, boolean linear) {
		this.name = name;
		this.linear = linear;
	}

	public String getName() {
		return name;
	}

	public boolean isLinear() {
		return linear;
	}

	@Override
	public String toString() {
		return name;
	}
}
