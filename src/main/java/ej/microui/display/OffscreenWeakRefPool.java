package ej.microui.display;

import ej.microui.MicroUI;

/**
 * Implementation of a pool of offscreen weak references.
 * Allows cleanig of unused image.
 */
public class OffscreenWeakRefPool {
	
	/*
	 * Instance.
	 */
	
	static {
		// Keeps a pool that was already assigned before this initializer ran; a default pool is
		// created only when none is set.
		if (OffscreenWeakRefPool.Singleton == null) {
			OffscreenWeakRefPool.Singleton = new OffscreenWeakRefPool();
		}
	}
	
	public static OffscreenWeakRefPool Singleton;
	
	/**
	 * Linked list containing all possible accessible offscreen objects.
	 */
	public OffscreenWeakReference offscreensRefs;

	/**
	 * Assumes thread safety.
	 * Add an offscreen weakreference to the list of existing images.
	 * @param offscreen the image to reference.
	 */
	public synchronized void addOffscreen(OffscreenWeakReference offscreen) {
		// Pushes at the head of the doubly linked list, so the newest reference comes first.
		// initialize() runs once the reference is linked.
		offscreen.prev = null;
		offscreen.next = offscreensRefs;
		if (offscreensRefs != null) {
			offscreensRefs.prev = offscreen;
		}
		offscreensRefs = offscreen;
		offscreen.initialize();

		if(MicroUI.showLog)
		{
			System.out.print("[MicroUI cache: add object]\t");
			System.out.println(offscreen);
		}
		
		showList();
	}
	
	/**
	 * Assumes thread safety.
	 * Detach the specified offscreen from the list.
	 * @param offscreen the offscreen to detach.
	 */
	public synchronized void removeOffscreen(OffscreenWeakReference offscreen) {
		// remove() returns null when there is no previous node, that is when the reference is the
		// head, so the head must move to its successor.
		if (offscreen.remove() == null) {
			offscreensRefs = offscreen.next;
		}
	}
	
	/**
	 * Assumes thread safety.
	 * Close and remove the offscreens which are no longer referenced.
	 */
	public synchronized void removeOffscreens() {
		OffscreenWeakReference offscreen = offscreensRefs;
		// The loop reads offscreen.next after the node is removed; remove() leaves the node's own
		// links untouched, so iteration carries on to the right successor.
		for (; offscreen != null; offscreen = offscreen.next) {
			// Check if object shall be removed.
			if (offscreen.get() == null) {
				if(MicroUI.showLog)
				{
					System.out.print("[MicroUI cache: delete object]\t");
					System.out.println(offscreen);
				}
				
				// The native offscreen is closed before unlinking, while imageReference and freed
				// are still read from this node.
				OffscreenWeakReference.close(offscreen);

				// Detach reference from list.				
				removeOffscreen(offscreen);
			} 
		}
		showList();
	}

	private void showList()
	{
		if(MicroUI.showLog)
		{
			OffscreenWeakReference offscreen = offscreensRefs;
			System.out.println("[MicroUI cache: available objects]");
			for (; offscreen != null; offscreen = offscreen.next)
			{
				System.out.print("\t");
				System.out.println(offscreen);
			}
		}
	}
	
	
}
