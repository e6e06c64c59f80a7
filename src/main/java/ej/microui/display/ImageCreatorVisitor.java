package ej.microui.display;

import java.io.IOException;

/**
 * Runs a native image creation, with the out-of-memory retry, and checks its result.
 */
public abstract class ImageCreatorVisitor {

	/**
	 * The format made.
	 */
	int imageFormat;

	/**
	 * The image's own format.
	 */
	int defaultFormat;

	/**
	 * The native creation.
	 * @param imageFormat [0]: in, the format wanted, out, the format made; [1]: out, the image's own format.
	 * @return the native's result.
	 */
	protected abstract int create(int[] imageFormat);

	/**
	 * Check the native's result.
	 * @param isd the result.
	 * @return the result when it is not an error.
	 * @throws IOException if the resource is not found.
	 * @see Image#checkError(int)
	 */
	protected int checkError(int isd) throws IOException {
		return Image.checkError(isd);
	}

	/**
	 * Run the creation.
	 * @param format the format wanted.
	 * @return the checked result.
	 * @throws IOException if the resource is not found.
	 */
	int callRun(int format) throws IOException {
		// Slot 1 starts at 0 and keeps it unless the native writes it.
		final int[] formats = { format, 0 };
		int ret = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return create(formats);
			}
		}.callRun();
		// Checked before the formats are stored, so a failed creation leaves imageFormat and
		// defaultFormat unchanged.
		ret = checkError(ret);
		// The native wrote back into the same final array that the anonymous class captured.
		this.imageFormat = formats[0];
		this.defaultFormat = formats[1];
		return ret;
	}
}
