/*
 * Stand-in for the device runtime's error messages of a library: messages are ids only.
 */
package ej.error;

/**
 * The error messages of a library.
 */
public interface ErrorMessages {

	/**
	 * Get the library's name.
	 * @return the name that prefixes its messages.
	 */
	String getLibraryName();
}
