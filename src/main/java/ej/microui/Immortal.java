package ej.microui;

import java.nio.charset.StandardCharsets;

/**
 * Memory shared with the natives.
 */
public class Immortal {

	/**
	 * Fixed buffer shared with the natives; callers lock on it.
	 */
	public static final byte[] Bytes = new byte[256];

	/**
	 * Copy a path's bytes into {@link #Bytes}.
	 * @param path the path.
	 * @return the count of bytes copied, or -1 when the path does not fit.
	 */
	public static int copyPath(String path) {
		byte[] bytes = path.getBytes(StandardCharsets.UTF_8);
		// A path of exactly 256 bytes fits. Bytes past the copied count keep older contents, so
		// callers must use the returned count.
		if (bytes.length > Bytes.length) {
			return -1;
		}
		System.arraycopy(bytes, 0, Bytes, 0, bytes.length);
		return bytes.length;
	}
}
