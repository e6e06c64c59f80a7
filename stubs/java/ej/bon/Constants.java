/*
 * Stand-in for the device runtime's build constants: a constant is the system property of its name.
 */
package ej.bon;

/**
 * Build constants.
 */
public class Constants {

	/**
	 * Get a boolean constant.
	 * @param name the constant's name.
	 * @return the value of the system property of that name; <code>false</code> when it is unset.
	 */
	public static boolean getBoolean(String name) {
		return Boolean.getBoolean(name);
	}
}
