package ej.microui.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ej.microui.MicroUI;

import org.junit.Test;

/**
 * The out-of-memory retry, on image memory for one 10 x 10 image.
 */
public class OutOfMemoryTest {

	@Test
	public void outOfMemoryRetry() {
		MicroUI.start();
		// 400 bytes is one 10 x 10 image at 4 bytes a pixel. The property is not cleared, so later
		// tests in this JVM keep this heap.
		System.setProperty("display.heap", Integer.toString(10 * 10 * 4));
		// Dropped at once, so the retry can reclaim its memory.
		Image.createImage(10, 10);
		// The first image was collected: the retry closes its offscreen.
		Image second = Image.createImage(10, 10);
		// second is still held, so nothing can be freed.
		assertEquals("MicroUI:E=3", assertThrows(OutOfMemoryError.class, () -> Image.createImage(10, 10)).getMessage());
		assertEquals(10, second.getWidth());
	}
}
