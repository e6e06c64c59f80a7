package ej.microui.err;

import ej.error.ErrorMessages;

/**
 * The error messages of MicroUI; ids only.
 */
public class MicroUIErrorMessages implements ErrorMessages {

	@Override
	public String getLibraryName() {
		// A fixed name; this class adds no messages of its own.
		return "MicroUI";
	}
}
