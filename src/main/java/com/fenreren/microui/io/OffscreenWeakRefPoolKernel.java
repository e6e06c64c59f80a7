/*
 * Keeps the kernel's own offscreen list plus an array of per-feature pools. A sweep cleans the
 * kernel list first, then each feature pool. When a feature stops, its slot is cleared and every
 * offscreen in its pool is closed. The feature state listener is registered only when a pool is
 * added to an empty array.
 */
package com.fenreren.microui.io;

import com.fenreren.tools.ArrayTools;

import ej.kf.DeadFeatureException;
import ej.kf.Feature;
import ej.kf.FeatureStateListener;
import ej.kf.Kernel;
import ej.microui.display.OffscreenWeakRefPool;
import ej.microui.display.OffscreenWeakReference;

/**
 * Kernel pool of offscreen weak references, which also manages the pools of the features.
 */
public class OffscreenWeakRefPoolKernel extends OffscreenWeakRefPool implements FeatureStateListener {

	/**
	 * Feature pools.
	 */
	private OffscreenWeakRefPoolFeature[] children = new OffscreenWeakRefPoolFeature[0];
	
	public synchronized void addFeaturePool(OffscreenWeakRefPoolFeature featurePool) {
		Kernel.enter();
		int nbFeatures = this.children.length;
		if (nbFeatures == 0) {
			Kernel.addFeatureStateListener(this);
		}
		// Scans backwards for a slot left null by a stopped feature and reuses it; e.g. [a, null,
		// c] puts the pool at index 1. With no free slot, the array grows by one.
		for (int i = nbFeatures; --i >= 0; ) {
			if (this.children[i] == null) {
				this.children[i] = featurePool;
				return;
			}
		}
		this.children = (OffscreenWeakRefPoolFeature[]) ArrayTools.add(this.children, featurePool);
	}
	

	@Override
	public synchronized void removeOffscreens() {
		super.removeOffscreens();
		
		for(OffscreenWeakRefPoolFeature featurePool : this.children)
		{	
			if(featurePool != null)
			{
				// Catching this lets one dead feature's pool fail without ending the sweep of the
				// remaining pools.
				try {
					featurePool.removeOffscreensLocal();
				} catch (DeadFeatureException e) {
				
				}						
			}
		}
		
	}
	
	@Override
	public synchronized void stateChanged(Feature feature, Feature.State previousState) {
		if (feature.getState() == Feature.State.STOPPED) {
			
			int index = getFeaturePoolIndex(feature);
			
			if(index!= -1)
			{
				OffscreenWeakRefPool pool = this.children[index];
				// Nulling the slot first makes later sweeps and lookups skip it and lets
				// addFeaturePool reuse it.
				this.children[index] = null;
	
				// Release all offscreen weak references.
				OffscreenWeakReference offscreen = pool.offscreensRefs;
				// Closes each reference whether or not its referent is still reachable, unlike the
				// kernel's removeOffscreens, which closes only cleared ones.
				while (offscreen != null) {
					OffscreenWeakReference.close(offscreen);
					offscreen = offscreen.next;
				}
				
				
			}
		}
	}
	
	private int getFeaturePoolIndex(Feature feature) {
		for(int i = this.children.length ; --i>=0 ; ) {
			OffscreenWeakRefPoolFeature pool = this.children[i];
			// A pool is matched by its owning feature; null slots are skipped.
			if(pool != null && Kernel.getOwner(pool)== feature) {
				return i;
			}
		}
		
		return -1;
	}

	/**
	 * @return A pool according to the current mode (kernel or feature).
	 */
	public static OffscreenWeakRefPool newOffscreenWeakRefPool() {		
		if(Kernel.isInKernelMode()) {
			return new OffscreenWeakRefPoolKernel();
		}
		else {
			return new OffscreenWeakRefPoolFeature();
		}
	}
}
