package com.fenreren.microui.io;

import ej.microui.display.OffscreenWeakRefPool;

/**
 * Pool of offscreen weak references of a feature, registered with the kernel pool.
 */
public class OffscreenWeakRefPoolFeature extends OffscreenWeakRefPool {

	/**
	 * The kernel pool, which cleans every pool.
	 */
	private final OffscreenWeakRefPoolKernel kernelPool;

	/**
	 * Create the pool and register it with the kernel pool, which is the pool installed when it is made.
	 */
	OffscreenWeakRefPoolFeature() {
		// The installed pool must be the kernel's. Any other pool fails the cast, and a null pool
		// fails on the next line.
		this.kernelPool = (OffscreenWeakRefPoolKernel) OffscreenWeakRefPool.Singleton;
		this.kernelPool.addFeaturePool(this);
	}

	/**
	 * Close and remove the offscreens of this pool which are no longer referenced.
	 */
	public void removeOffscreensLocal() {
		super.removeOffscreens();
	}

	/**
	 * Close and remove the offscreens which are no longer referenced, in every pool.
	 */
	@Override
	public void removeOffscreens() {
		// One pool out of memory cleans every registered pool; removeOffscreensLocal cleans only
		// this one.
		this.kernelPool.removeOffscreens();
	}
}
