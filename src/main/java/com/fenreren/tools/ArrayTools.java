package com.fenreren.tools;

import java.util.Arrays;

/**
 * Tools on arrays.
 */
public class ArrayTools {

	/**
	 * Add an element at the end of an array.
	 * @param array the array.
	 * @param element the element to add.
	 * @return a new array of the same component type, one longer, with the element last.
	 */
	public static Object[] add(Object[] array, Object element) {
		// This works on an empty array too; a null array throws NullPointerException.
		Object[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}
