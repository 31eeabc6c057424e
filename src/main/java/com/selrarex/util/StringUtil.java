package com.selrarex.util;

public class StringUtil {
	/**
	 * @return true if the string is null or has no characters
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
