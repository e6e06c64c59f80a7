/*
 * Stand-in for the device runtime's multi-application support: the kernel. A JVM cannot see which
 * context allocated an object, so the owners are those recorded by Feature.run.
 */
package ej.kf;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The kernel, which runs the features.
 */
public class Kernel {

	/**
	 * The feature whose code the current thread runs; <code>null</code> in kernel mode.
	 */
	static final ThreadLocal<Feature> Context = new ThreadLocal<Feature>();

	/**
	 * The listeners of the features' states.
	 */
	static final List<FeatureStateListener> Listeners = new CopyOnWriteArrayList<FeatureStateListener>();

	/**
	 * Keys match by equals, so equal objects share one recorded owner here, while the device
	 * runtime tracks each object apart.
	 */
	private static final Map<Object, Feature> Owners = new WeakHashMap<Object, Feature>();

	/**
	 * Enter the kernel context. The stand-in has no context to switch for the rest of the caller's
	 * method: the kernel's calls are open to every context.
	 */
	public static void enter() {
	}

	/**
	 * Tell whether the code runs in kernel mode.
	 * @return <code>true</code> unless the code runs in a feature's context.
	 */
	public static boolean isInKernelMode() {
		return Context.get() == null;
	}

	/**
	 * Add a listener of the features' states.
	 * @param listener the listener.
	 */
	public static void addFeatureStateListener(FeatureStateListener listener) {
		Listeners.add(listener);
	}

	/**
	 * Get the owner of an object.
	 * @param object the object.
	 * @return the feature that owns it, or <code>null</code> when the kernel owns it.
	 */
	public static synchronized Feature getOwner(Object object) {
		return Owners.get(object);
	}

	static synchronized void setOwner(Object object, Feature feature) {
		Owners.put(object, feature);
	}
}
