package ej.microui.display;

import java.util.HashMap;

/**
 * Weak reference which will be used by images created by their path.
 * <p>
 * When reloaded from cache, a pointer from a new empty SD is linked to the weakreference 
 * so as to be able to regenerate the final Image object.
 */
public class ImageFromPathWeakReference extends ImageWeakReference {
	
	/**
	 * Map of path to image offscreen reference.
	 */
	static final HashMap<ImagePathIdentifier, OffscreenWeakReference> PathToWeakOffscreen = newPathToWeakOffscreen();
	
	/**
	 * Identifier for this image.
	 */
	public ImagePathIdentifier identifier;
	
	
	/*
	 * Create a new map of identifier to offscreen weak reference.
	 */
	@SuppressWarnings("javadoc")
	private static HashMap<ImagePathIdentifier, OffscreenWeakReference> newPathToWeakOffscreen() {
		return new HashMap<ImagePathIdentifier, OffscreenWeakReference>();
	}
	
	/**
	 * @param image the image to weakLink with.
	 * @param identifier the path identifier of the specified image.
	 */
	public ImageFromPathWeakReference(Image image, ImagePathIdentifier identifier) {
		super(image);
		this.identifier = identifier;
	}
	
	@Override
	public void initialize() {
		super.initialize();
		// Publishing in the path map happens when the reference joins the pool list, so a cached
		// path always points to a reference that is in the list.
		PathToWeakOffscreen.put(this.identifier, this);
	}
	
	@Override
	public OffscreenWeakReference remove() {
		OffscreenWeakReference ret = super.remove();
		// Removal is keyed by identifier only: if another reference had since been put under the
		// same identifier, that newer entry is dropped here too.
		PathToWeakOffscreen.remove(this.identifier); // This last statement assumes that the offscreen was not replaced by a new one
		return ret;
	}
	
	@Override
	protected int getFormat() {
		// The format comes from the path identifier, so an image reloaded from cache keeps the
		// format it was loaded with.
		return this.identifier.format;
	}
	
	@Override
	protected void toString(StringBuilder buf) {
		super.toString(buf);
		buf.append("\t");
		buf.append(this.identifier.path);
	}
}
