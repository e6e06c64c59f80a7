package ej.microui.display;

/**
 * Weak reference to an image, which keeps the offscreen's descriptor.
 */
public class ImageWeakReference extends OffscreenWeakReference {

	/**
	 * The image's metadata.
	 */
	private final SImageMetadata metadata;

	/**
	 * @param image the image to weakLink with.
	 */
	public ImageWeakReference(Image image) {
		// Both values are read from the metadata now, while the image is still reachable; the
		// reference keeps them without the image.
		super(image, image.getMetadata().imageReference, image.getMetadata().freed);
		this.metadata = image.getMetadata();
	}

	/**
	 * Get the image format.
	 * @return the format of the image.
	 */
	protected int getFormat() {
		return this.metadata.format;
	}

	/**
	 * Write the offscreen's descriptor into a new descriptor.
	 * @param sd the descriptor to write.
	 */
	void link(byte[] sd) {
		byte[] source = this.metadata.getGraphicalEngineData();
		// sd must be at least as long as the source descriptor, or arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(source, 0, sd, 0, source.length);
	}

	@Override
	protected void toString(StringBuilder buf) {
		super.toString(buf);
		// Tab-separated after the superclass's fields, as the cache log shows them.
		buf.append("\t");
		buf.append(this.imageReference);
		buf.append("\t");
		buf.append(getFormat());
	}
}
