package com.selrarex.wrapper;

/**
 * Keys of the mixed (grid and label) parameters of a property.
 */
public enum NcMixedParameterKey {
	x0, xf, NbrPts, Scale, XLabel, YLabel
}
