/*
 * Builds display names and labels, adding a numbered suffix to a base name and giving enum values
 * a readable label.
 */
package com.selrarex.util;

import com.selrarex.wrapper.IntegrationMethod;

/**
 * 
 * Factory to create name ,suffix and labels
 */
public class NameFactory {
	
	public static String buildName(String baseName, int offset){
		return baseName + buildSuffix(offset);
	}
	
	public static String buildSuffix(int offset){
		// A zero or negative offset gives no suffix; for example, buildName("Curve", 2) gives
		// "Curve (2)".
		if(offset>0){
			return " (" + offset +")";
		}
		return "";
	}
	public static String getLabel(IntegrationMethod enumeration) {
		switch (enumeration) {
		case RungeKutta:
			return "Runge-Kutta";
		}
		return enumeration.name();
	}
}
