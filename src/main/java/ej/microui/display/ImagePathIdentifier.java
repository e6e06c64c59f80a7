package ej.microui.display;

/**
 * Key of the path cache: a path and a format.
 */
public class ImagePathIdentifier {

	/**
	 * The image's path.
	 */
	public final String path;

	/**
	 * The image's format, or {@link Image#DEFAULT_FORMAT} in a lookup.
	 */
	public final int format;

	/**
	 * <code>true</code> when the format is the image's own.
	 */
	public boolean isDefaultFormat;

	/**
	 * @param path the image's path.
	 * @param format the image's format.
	 */
	public ImagePathIdentifier(String path, int format) {
		// A null path makes equals and hashCode throw NullPointerException.
		this.path = path;
		this.format = format;
	}

	/**
	 * Equal when the paths are and the formats are, or when one is {@link Image#DEFAULT_FORMAT} and
	 * the other is the image's own.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ImagePathIdentifier)) {
			return false;
		}
		ImagePathIdentifier other = (ImagePathIdentifier) obj;
		// A DEFAULT_FORMAT lookup matches the entry in the image's own format, so a path with or
		// without its own format gives one image.
		return this.path.equals(other.path) && (this.format == other.format
				|| (this.format == Image.DEFAULT_FORMAT && other.isDefaultFormat)
				|| (other.format == Image.DEFAULT_FORMAT && this.isDefaultFormat));
	}

	/**
	 * Hash code of the path, so that every format of a path falls together.
	 */
	@Override
	public int hashCode() {
		// Format must stay out of the hash, since a DEFAULT_FORMAT key equals keys of another
		// format.
		return this.path.hashCode();
	}
}
