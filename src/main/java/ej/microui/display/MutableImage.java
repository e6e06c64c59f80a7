package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * An image that can be drawn on, in the format of the display.
 */
public class MutableImage extends Image {

	/**
	 * The graphics context of the image.
	 */
	private final GraphicsContext graphicsContext = new GraphicsContext();

	private MutableImage(byte[] sd) {
		// Always the display's format, matching what openOffScreen makes.
		super(sd, LCD_FORMAT);
	}

	/**
	 * Create a mutable image.
	 * @param display the display on which the image will be drawn.
	 * @param width the width, greater than zero.
	 * @param height the height, greater than zero.
	 * @return the new image.
	 * @throws IllegalArgumentException if width or height is smaller than 1.
	 */
	static MutableImage newMutableImage(Display display, final int width, final int height) {
		// Checked before allocating, so a zero or negative size never reaches the native.
		if ((width < 1) || (height < 1)) {
			throw new IllegalArgumentException();
		}
		// The descriptor stays empty until the native fills it inside the visitor.
		final byte[] sd = SImageMetadata.allocate(false);
		new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.openOffScreen(width, height, sd);
			}
		}.callRun();
		// Reached only when callRun returns normally.
		return new MutableImage(sd);
	}

	/**
	 * Get mutability information about the image instance.
	 * @return always <code>true</code>.
	 */
	@Override
	public boolean isMutable() {
		return true;
	}

	/**
	 * Get the graphics context of the image.
	 * @return the graphics context.
	 */
	@Override
	public GraphicsContext getGraphicsContext() {
		return this.graphicsContext;
	}
}
