package ej.microui.display;

import com.fenreren.microbsp.microui.natives.NSystemDisplay;

import ej.lang.Resource;
import ej.lang.ResourceManager;

import java.lang.ref.WeakReference;

/**
 * Offscreen weak reference implementation It extends the weak reference to add the ability to close the offscreen and
 * to be chained to others weak references.
 */
public abstract class OffscreenWeakReference extends WeakReference<Object> implements Resource {
	public OffscreenWeakReference prev;
	public OffscreenWeakReference next;
	protected final int imageReference;
	protected final boolean freed;
	
	/**
	 * Constructor of the reference.
	 * 
	 * @param ref
	 *            the referent object
	 * @param imageReference
	 *            the reference of the image
	 * @param freed
	 *            <code>true</code> if this resource is created to be freed
	 */
	public OffscreenWeakReference(Object ref, int imageReference, boolean freed) {
		super(ref);
		this.imageReference = imageReference;
		this.freed = freed;
		// Registration with the resource manager is optional; with no manager, creation and
		// removal are not reported.
		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceCreated(this);
		}			
	}
	
	/**
	 * This method is called each time the weak reference is added to the list of weak reference.
	 */
	public void initialize() {}
	
	/**
	 * Remove this reference from the chained list of existing weak reference.
	 * 
	 * @return the reference of the previous chained element if it exists otherwise NULL is returned.
	 */
	public OffscreenWeakReference remove() {
		// Unlinks by patching both neighbours but never touches the list head; the caller must
		// update the head when null is returned. The node's own prev and next keep their old
		// values.
		OffscreenWeakReference previous = this.prev;
		OffscreenWeakReference next = this.next;
		if (previous != null) {
			previous.next = next;
		}
		if (next != null) {
			next.prev = previous;
		}

		ResourceManager rm = ResourceManager.getResourceManager();
		if (rm != null) {
			rm.resourceReclaimed(this);
		}		
		return previous;
	}
	
	/* (non-Javadoc)
	 * @see ej.lang.Resource#getSource()
	 */
	 @Override
	public Object getSource() {
		return get();
	}
	
	/* (non-Javadoc)
	 * @see ej.lang.Resource#reclaim()
	 */
	@Override
	public synchronized void reclaim() {
		// Nothing to do
	}
	
	/**
	 * Close the offscreen reference with data obtains from the reference.
	 * @param ref the offscreen weak reference to close.
	 */
	public static void close(OffscreenWeakReference ref) {
		// Closes by imageReference and freed only, so it still works after the referent has been
		// collected.
		NSystemDisplay.closeOffScreen(ref.imageReference , ref.freed);
	}

	@Override
	public String toString()
	{
		StringBuilder buf = new StringBuilder();
		toString(buf);
		return buf.toString();
	}
	
	/**
	 * Debug representation of the weak reference.
	 * @param buf the buffer on which we append informations.
	 */
	protected void toString(StringBuilder buf)
	{
		// Shows whether the referent is still reachable, the same test the pool uses to decide
		// what to close.
		buf.append(get() == null ?"(unused)" : "(in use)");
	}
}
