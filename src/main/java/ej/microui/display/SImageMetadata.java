package ej.microui.display;

import java.nio.ByteBuffer;

/**
 * Image descriptor, filled by the natives: the offscreen's reference, width, height and format
 * (ints), then 1 when closing the offscreen frees its memory.
 */
public class SImageMetadata {

	/**
	 * Four 4-byte ints plus one flag byte: 4 * 4 + 1 = 17.
	 */
	private static final int SIZE = 17;

	/**
	 * The offscreen's reference.
	 */
	public final int imageReference;
	private final int width;
	private final int height;
	final int format;
	final boolean freed;
	private final byte[] sd;

	/**
	 * Read a descriptor.
	 * @param sd the descriptor.
	 */
	public SImageMetadata(byte[] sd) {
		// ByteBuffer reads big-endian by default, so the natives must write in that order.
		ByteBuffer buffer = ByteBuffer.wrap(sd);
		this.imageReference = buffer.getInt();
		this.width = buffer.getInt();
		this.height = buffer.getInt();
		this.format = buffer.getInt();
		// Any nonzero byte counts as freed.
		this.freed = buffer.get() != 0;
		// The array is kept, not copied, and the fields are read once; later writes to it do not
		// change them.
		this.sd = sd;
	}

	/**
	 * Make an empty descriptor.
	 * @param immortal <code>true</code> to allocate it in immortal memory, which this runtime does not have.
	 * @return the descriptor.
	 */
	public static byte[] allocate(boolean immortal) {
		return new byte[SIZE];
	}

	/**
	 * Get the width.
	 * @return the image width in pixels.
	 */
	public int getWidth() {
		return this.width;
	}

	/**
	 * Get the height.
	 * @return the image height in pixels.
	 */
	public int getHeight() {
		return this.height;
	}

	/**
	 * Get the data of the graphical engine.
	 * @return the descriptor.
	 */
	public byte[] getGraphicalEngineData() {
		return this.sd;
	}
}
