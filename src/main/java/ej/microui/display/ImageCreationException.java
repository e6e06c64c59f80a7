package ej.microui.display;

/**
 * Thrown when an image cannot be created.
 */
public class ImageCreationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Create the exception.
	 * @param message the message.
	 */
	public ImageCreationException(String message) {
		// Unchecked, so image creation methods need not declare it; it carries a message and no
		// cause.
		super(message);
	}
}
