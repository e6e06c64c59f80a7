/*
 * Creating an image before MicroUI.start throws IllegalStateException; this needs a JVM where
 * nothing has started MicroUI yet.
 */
package ej.microui.display;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

/**
 * Images before MicroUI is started.
 */
public class BeforeStartTest {

	@Test
	public void createImageBeforeStart() {
		assertThrows(IllegalStateException.class, () -> Image.createImage(1, 1));
	}
}
