package ej.microui.display;

/**
 * The device's display.
 */
public class Display {

	/**
	 * Built once, eagerly; the private constructor keeps it the only instance.
	 */
	private static final Display DefaultDisplay = new Display();

	private Display() {
	}

	/**
	 * Get the device's display.
	 * @return the one display.
	 */
	public static Display getDefaultDisplay() {
		return DefaultDisplay;
	}
}
