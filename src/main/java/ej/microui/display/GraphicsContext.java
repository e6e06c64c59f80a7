package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

/**
 * The graphics context of a mutable image.
 */
public class GraphicsContext {

	GraphicsContext() {
	}

	/**
	 * Read a region of an image in ARGB, as {@link Image#getARGB(int[], int, int, int, int, int, int)} says.
	 * @param metadata the image's metadata.
	 * @param argbData array that receives pixel data.
	 * @param offset offset into the array of where to store the first pixel.
	 * @param scanlength number of array elements between a pixel and the pixel below it.
	 * @param x the x-coordinate of the upper-left corner of the region.
	 * @param y the y-coordinate of the upper-left corner of the region.
	 * @param width the width of the region.
	 * @param height the height of the region.
	 * @throws IllegalArgumentException if the region leaves the image.
	 */
	static void getARGB(SImageMetadata metadata, int[] argbData, int offset, int scanlength, int x, int y, int width, int height) {
		// Only the region's edges are checked. A negative width or height skips the loops, and a
		// too-short argbData throws ArrayIndexOutOfBoundsException.
		if ((x < 0) || (y < 0) || (x + width > metadata.getWidth()) || (y + height > metadata.getHeight())) {
			throw new IllegalArgumentException();
		}
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				// Rows are stored scanlength apart: with offset 1 and scanlength 3, a 2 x 2 region
				// fills indices 1, 2, 4 and 5.
				argbData[offset + (row * scanlength) + column] = NSystemDisplay.readPixel(metadata.getGraphicalEngineData(), x + column, y + row);
			}
		}
	}
}
