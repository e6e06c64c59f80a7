/*
 * Checks that a feature's pool registers with the kernel pool installed by MicroUI.start, that
 * cleaning from a feature pool cleans every pool, and that stopping a feature closes its images
 * and drops its pool. The kernel's children are read by reflection, and a pool's size is counted
 * by following its next links.
 */
package com.fenreren.microui.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import ej.kf.Feature;
import ej.microui.MicroUI;
import ej.microui.display.Image;
import ej.microui.display.OffscreenWeakRefPool;
import ej.microui.display.OffscreenWeakReference;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The pools of features, on the stand-in kernel.
 */
public class FeaturePoolTest {

	@Test
	public void featurePools() throws Exception {
		MicroUI.start();
		OffscreenWeakRefPool kernelPool = OffscreenWeakRefPool.Singleton;
		Feature feature = new Feature();
		// The constructor casts Singleton to the kernel pool and adds itself, so the kernel lists
		// exactly this pool.
		OffscreenWeakRefPool featurePool = feature.run(OffscreenWeakRefPoolKernel::newOffscreenWeakRefPool);
		assertArrayEquals(new Object[] { featurePool }, children(kernelPool));

		Image kept = feature.run(() -> {
			// On the device, each feature has its own Singleton.
			OffscreenWeakRefPool.Singleton = featurePool;
			try {
				Image.createImage(1, 1);
				return Image.createImage(1, 1);
			} finally {
				OffscreenWeakRefPool.Singleton = kernelPool;
			}
		});
		// A kernel image with no reference; the feature's first image is unreferenced too, while
		// kept holds the second.
		Image.createImage(1, 1);
		System.gc();
		// A feature out of image memory cleans every pool.
		featurePool.removeOffscreens();
		// The feature pool delegates to the kernel, which empties its own list and leaves only
		// kept's offscreen in the feature pool.
		assertEquals(0, size(kernelPool));
		assertEquals(1, size(featurePool));

		feature.stop();
		// Stopping closed kept's offscreen, so the engine's lookup throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> kept.readPixel(0, 0));
		OffscreenWeakRefPool nextPool = new Feature().run(OffscreenWeakRefPoolKernel::newOffscreenWeakRefPool);
		// The stopped feature's pool is gone from the kernel's children.
		assertArrayEquals(new Object[] { nextPool }, children(kernelPool));
	}

	private static Object[] children(OffscreenWeakRefPool kernelPool) throws Exception {
		Field children = OffscreenWeakRefPoolKernel.class.getDeclaredField("children");
		children.setAccessible(true);
		return (Object[]) children.get(kernelPool);
	}

	private static int size(OffscreenWeakRefPool pool) {
		int size = 0;
		for (OffscreenWeakReference offscreen = pool.offscreensRefs; offscreen != null; offscreen = offscreen.next) {
			size++;
		}
		return size;
	}
}
