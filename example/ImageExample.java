import ej.microui.MicroUI;
import ej.microui.display.Image;

/**
 * Loads an image by its path, copies a region of it in another format, makes a mutable image, and
 * prints their sizes and a few pixels.
 */
public class ImageExample {

	public static void main(String[] args) throws Exception {
		MicroUI.start();
		Image logo = Image.createImage("/images/logo.png");
		// The 4 x 3 region at (1, 1) must lie inside the logo, so the logo needs at least 5 x 4
		// pixels.
		Image copy = Image.createImage(logo, 1, 1, 4, 3, Image.OutputFormat.RGB565);
		Image mutable = Image.createImage(3, 2);
		print("logo", logo);
		print("RGB565 copy of (1, 1, 4, 3)", copy);
		print("mutable", mutable);
	}

	private static void print(String name, Image image) {
		// Reading (2, 1) needs every image to be at least 3 x 2; the mutable image is exactly that
		// size.
		System.out.printf("%s: %d x %d, transparent: %b, pixels (0, 0) %08X, (2, 1) %08X%n", name, image.getWidth(),
				image.getHeight(), image.isTransparent(), image.readPixel(0, 0), image.readPixel(2, 1));
	}
}
