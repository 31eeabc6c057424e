package com.selrarex.wrapper;

/**
 * A mode type: its name and whether it is generalised Newtonian.
 */
public class NcModeType {

	private final String name;
	private final boolean GN;

	public NcModeType(String name, boolean GN) {
		this.name = name;
		this.GN = GN;
	}

	public String getName() {
		return name;
	}

	public boolean isGN() {
		return GN;
	}

	@Override
	public String toString() {
		return name;
	}
}
