/*
 * Stand-in for the device runtime's java.io helper; compiled into java.base with --patch-module.
 */
package java.io;

/**
 * Access to the state of a {@link ByteArrayInputStream}.
 */
public class ByteArrayInputStreamUtils {

	/**
	 * Get the buffer of a stream.
	 * @param stream the stream.
	 * @return the stream's buffer.
	 */
	public static byte[] getByteArray(ByteArrayInputStream stream) {
		return stream.buf;
	}

	/**
	 * Get the read position of a stream.
	 * @param stream the stream.
	 * @return the index of the next byte to read in the stream's buffer.
	 */
	public static int getOffset(ByteArrayInputStream stream) {
		return stream.pos;
	}
}
