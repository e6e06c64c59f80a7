/*
 * Stand-in for the device runtime's error messages: a message is the library's name and the id.
 */
package ej.error;

/**
 * Error messages.
 */
public class Message {

	/**
	 * Get an error message.
	 * @param messages the library's messages.
	 * @param id the message's id.
	 * @return the message <code>&lt;library name&gt;:E=&lt;id&gt;</code>.
	 */
	public static String at(ErrorMessages messages, int id) {
		return messages.getLibraryName() + ":E=" + id;
	}
}
