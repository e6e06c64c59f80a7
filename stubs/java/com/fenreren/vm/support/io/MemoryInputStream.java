/*
 * Stand-in for the device runtime's stream over bytes held in memory (on the device, a resource).
 */
package com.fenreren.vm.support.io;

import java.io.ByteArrayInputStream;

/**
 * Stream over bytes held in memory.
 */
public class MemoryInputStream extends ByteArrayInputStream {

	/**
	 * Create a stream over bytes.
	 * @param data the bytes to read.
	 */
	public MemoryInputStream(byte[] data) {
		super(data);
	}
}
