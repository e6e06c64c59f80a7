/*
 * Stand-in for the device runtime's native resource.
 */
package ej.lang;

/**
 * A resource that the runtime tracks.
 */
public interface Resource {

	/**
	 * Get the object the resource belongs to.
	 * @return the source, or <code>null</code>.
	 */
	Object getSource();

	/**
	 * Reclaim the resource.
	 */
	void reclaim();
}
