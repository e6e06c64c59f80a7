/*
 * Stand-in for the display device's image engine (its natives). Offscreens are ARGB pixels held in
 * memory under reference numbers that are never reused. Image memory is a heap whose capacity in bytes
 * is the system property "display.heap"; external resources are read from the folder named by the
 * system property "display.external". Return codes: 0 or more, done; -1, undecodable data; -2, out of
 * image memory; -3, bad argument; -4, resource not found.
 */
package com.fenreren.microbsp.microui.natives;

import com.fenreren.vm.support.io.MemoryInputStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The display's image engine.
 */
public class NSystemDisplay {

	/**
	 * The display's format: RGB565.
	 */
	private static final int DISPLAY_FORMAT = 4;

	private static final Map<Integer, BufferedImage> Offscreens = new HashMap<Integer, BufferedImage>();
	private static int NextReference = 1;
	private static long Used;

	/**
	 * Load an image from a resource.
	 * @param path the path's bytes; an external path ends with a 0 byte.
	 * @param length the count of bytes in path.
	 * @param dynamic <code>false</code> for a "_raw" resource.
	 * @param external <code>true</code> for an external resource.
	 * @param imageFormat [0]: in, the format wanted, out, the format made; [1]: out, the image's own format.
	 * @param sd the descriptor to fill.
	 * @return the offscreen's reference, or an error code.
	 */
	public static synchronized int loadImageFromPath(byte[] path, int length, boolean dynamic, boolean external, int[] imageFormat, byte[] sd) {
		String name = new String(path, 0, external ? length - 1 : length, StandardCharsets.UTF_8);
		byte[] data;
		try (InputStream in = external ? new FileInputStream(new File(System.getProperty("display.external", "."), name)) : NSystemDisplay.class.getResourceAsStream(name)) {
			if (in == null) {
				return -4;
			}
			data = in.readAllBytes();
		} catch (IOException e) {
			return -4;
		}
		// An internal "_raw" resource stands in flash: it takes no image memory and is not freed.
		return load(data, 0, data.length, imageFormat, dynamic || external, sd);
	}

	/**
	 * Load an image from bytes.
	 * @param data the bytes.
	 * @param offset the index of the first byte.
	 * @param size the count of bytes.
	 * @param imageFormat see {@link #loadImageFromPath(byte[], int, boolean, boolean, int[], byte[])}.
	 * @param sd the descriptor to fill.
	 * @return the offscreen's reference, or an error code.
	 */
	public static synchronized int loadImageFromBytes(byte[] data, int offset, int size, int[] imageFormat, byte[] sd) {
		return load(data, offset, size, imageFormat, true, sd);
	}

	/**
	 * Load an image from a memory stream.
	 * @param stream the stream.
	 * @param size the count of bytes to read.
	 * @param imageFormat see {@link #loadImageFromPath(byte[], int, boolean, boolean, int[], byte[])}.
	 * @param sd the descriptor to fill.
	 * @return the offscreen's reference, or an error code.
	 */
	public static synchronized int loadImageFromMIS(MemoryInputStream stream, int size, int[] imageFormat, byte[] sd) {
		byte[] data = new byte[size];
		return load(data, 0, stream.read(data, 0, size), imageFormat, true, sd);
	}

	/**
	 * Copy a region of an image into a new offscreen.
	 * @param source the source's descriptor.
	 * @param x the region's left.
	 * @param y the region's top.
	 * @param width the region's width.
	 * @param height the region's height.
	 * @param format the format to make; 0 for the display's.
	 * @param sd the descriptor to fill.
	 * @return the offscreen's reference, or an error code.
	 */
	public static synchronized int convertImage(byte[] source, int x, int y, int width, int height, int format, byte[] sd) {
		BufferedImage image = get(source);
		if (x < 0 || y < 0 || width <= 0 || height <= 0 || x + width > image.getWidth() || y + height > image.getHeight()) {
			return -3;
		}
		return open(width, height, format, true, image.getRGB(x, y, width, height, null, 0, width), sd);
	}

	/**
	 * Make a blank offscreen in the display's format.
	 * @param width the width.
	 * @param height the height.
	 * @param sd the descriptor to fill.
	 * @return the offscreen's reference, or an error code.
	 */
	public static synchronized int openOffScreen(int width, int height, byte[] sd) {
		return open(width, height, 0, true, new int[width * height], sd);
	}

	/**
	 * Close an offscreen.
	 * @param reference the offscreen's reference.
	 * @param freed <code>true</code> to give its memory back.
	 */
	public static synchronized void closeOffScreen(int reference, boolean freed) {
		BufferedImage image = Offscreens.remove(reference);
		if (image != null && freed) {
			Used -= 4L * image.getWidth() * image.getHeight();
		}
	}

	/**
	 * Tell whether an image has a pixel that is not opaque.
	 * @param sd the image's descriptor.
	 * @return <code>true</code> when a pixel's alpha is below 255.
	 */
	public static synchronized boolean isTransparent(byte[] sd) {
		BufferedImage image = get(sd);
		for (int argb : image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth())) {
			if ((argb >>> 24) != 0xFF) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Read a pixel.
	 * @param sd the image's descriptor.
	 * @param x the pixel's x.
	 * @param y the pixel's y.
	 * @return the pixel in ARGB.
	 */
	public static synchronized int readPixel(byte[] sd, int x, int y) {
		return get(sd).getRGB(x, y);
	}

	/**
	 * Tell whether two images drawn on the screen collide.
	 * @param sd1 the first image, drawn at (x0, y0) in w x h.
	 * @param x0 its left.
	 * @param y0 its top.
	 * @param w its width.
	 * @param h its height.
	 * @param sd2 the second image, whose region (ix0, iy0, iw, ih) is drawn at (posX, posY).
	 * @param posX the region's left on the screen.
	 * @param posY the region's top on the screen.
	 * @param ix0 the region's left in the image.
	 * @param iy0 the region's top in the image.
	 * @param iw the region's width.
	 * @param ih the region's height.
	 * @param check none: the rectangles; bit 24: pixels whose alpha is above 0; bit 25: pixels
	 *            whose color is not the low 24 bits.
	 * @return <code>true</code> when they collide.
	 */
	public static synchronized boolean collidesWith(byte[] sd1, int x0, int y0, int w, int h, byte[] sd2, int posX, int posY, int ix0, int iy0, int iw, int ih, int check) {
		BufferedImage first = get(sd1);
		BufferedImage second = get(sd2);
		int left = Math.max(x0, posX);
		int right = Math.min(x0 + w, posX + iw);
		int top = Math.max(y0, posY);
		int bottom = Math.min(y0 + h, posY + ih);
		if (left >= right || top >= bottom) {
			return false;
		}
		if ((check & (3 << 24)) == 0) {
			return true;
		}
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				if (isDrawn(first, x - x0, y - y0, check) && isDrawn(second, ix0 + x - posX, iy0 + y - posY, check)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isDrawn(BufferedImage image, int x, int y, int check) {
		if (x < 0 || y < 0 || x >= image.getWidth() || y >= image.getHeight()) {
			return false;
		}
		int argb = image.getRGB(x, y);
		return (check & (1 << 25)) != 0 ? (argb & 0xFFFFFF) != (check & 0xFFFFFF) : (argb >>> 24) != 0;
	}

	private static int load(byte[] data, int offset, int size, int[] imageFormat, boolean freed, byte[] sd) {
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(data, offset, size));
		} catch (IOException e) {
			return -1;
		}
		if (image == null) {
			return -1;
		}
		int own = image.getColorModel().hasAlpha() ? 2 : 3; // ARGB8888 or RGB888
		int width = image.getWidth();
		int ret = open(width, image.getHeight(), imageFormat[0] == -1 ? own : imageFormat[0], freed, image.getRGB(0, 0, width, image.getHeight(), null, 0, width), sd);
		if (ret >= 0) {
			imageFormat[0] = ByteBuffer.wrap(sd).getInt(12);
			imageFormat[1] = own;
		}
		return ret;
	}

	/*
	 * Allocates an offscreen, fills it with the pixels in the format and writes its descriptor:
	 * reference, width, height, format (ints), then 1 when closing it frees memory.
	 */
	private static int open(int width, int height, int format, boolean freed, int[] argb, byte[] sd) {
		long cost = freed ? 4L * width * height : 0;
		if (Used + cost > Long.getLong("display.heap", 4 << 20)) {
			return -2;
		}
		Used += cost;
		format = format == 0 ? DISPLAY_FORMAT : format;
		for (int i = argb.length; --i >= 0; ) {
			// RGB888 and RGB565 have no alpha; A8 has alpha only.
			argb[i] = format == 3 || format == 4 ? argb[i] | 0xFF000000 : format == 8 ? argb[i] & 0xFF000000 : argb[i];
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		image.setRGB(0, 0, width, height, argb, 0, width);
		int reference = NextReference++;
		Offscreens.put(reference, image);
		ByteBuffer.wrap(sd).putInt(reference).putInt(width).putInt(height).putInt(format).put((byte) (freed ? 1 : 0));
		return reference;
	}

	private static BufferedImage get(byte[] sd) {
		BufferedImage image = Offscreens.get(ByteBuffer.wrap(sd).getInt(0));
		if (image == null) {
			throw new IllegalStateException();
		}
		return image;
	}
}
