package ej.microui.display;

import java.security.BasicPermission;

/**
 * Permission to create an image.
 */
public class ImagePermission extends BasicPermission {

	private static final long serialVersionUID = 1L;

	/**
	 * Create the permission.
	 */
	public ImagePermission() {
		// Named after the class, so one name covers every image creation.
		super(ImagePermission.class.getName());
	}
}
