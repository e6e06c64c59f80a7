/*
 * Stand-in for the device runtime's resource manager: the one manager keeps the set of live resources.
 */
package ej.lang;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The manager of resources.
 */
public class ResourceManager {

	private static final ResourceManager Manager = new ResourceManager();

	private final Set<Resource> resources = Collections.newSetFromMap(new IdentityHashMap<Resource, Boolean>());

	/**
	 * Get the resource manager.
	 * @return the one manager.
	 */
	public static ResourceManager getResourceManager() {
		return Manager;
	}

	/**
	 * A resource was created.
	 * @param resource the new resource.
	 */
	public synchronized void resourceCreated(Resource resource) {
		this.resources.add(resource);
	}

	/**
	 * A resource was reclaimed.
	 * @param resource the resource.
	 */
	public synchronized void resourceReclaimed(Resource resource) {
		this.resources.remove(resource);
	}
}
