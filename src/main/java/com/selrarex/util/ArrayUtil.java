/*
 * Joins arrays of one element type into one new array, keeping argument order.
 */
package com.selrarex.util;

import java.util.Arrays;

public class ArrayUtil {
	public static <T> T[] concatAll(T[] first, T[]...rest) {
		  int totalLength = first.length;
		  for (T[] array : rest) {
		    totalLength += array.length;
		  }
		  // copyOf keeps the component type of first and pads with null until the rest is copied
		  // in.
		  T[] result = Arrays.copyOf(first, totalLength);
		  int offset = first.length;
		  for (T[] array : rest) {
		    System.arraycopy(array, 0, result, offset, array.length);
		    offset += array.length;
		  }
		  return result;
		}
}
