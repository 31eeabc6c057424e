package com.selrarex.wrapper;

/**
 * Stress tensor components a property can output beside its value.
 */
public enum NcPropertyOutputsType {
	T11(0, 0), T12(0, 1), T13(0, 2), T22(1, 1), T23(1, 2), T33(2, 2);

	final int i;
	final int j;

	NcPropertyOutputsType(int i, int j) {
		this.i = i;
		this.j = j;
	}
}
