package com.selrarex.wrapper;

/**
 * Value types of mixed parameters.
 */
public enum NcMixedParameterType {
	STRING, DOUBLE, INTEGER
}
