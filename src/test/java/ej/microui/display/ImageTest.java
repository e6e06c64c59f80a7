/*
 * Exercises every way of creating an image (mutable, by path, by region and format, by stream),
 * the path cache, pixel reads, transparency, collision tests, error mapping, tracing, the cache
 * log and permission checks, all against the in-memory image engine. MicroUI is started once for
 * the class, so the tests share the pool and the path cache. Some system properties set here, such
 * as display.external, stay set for the tests that follow.
 */
package ej.microui.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fenreren.vm.support.io.MemoryInputStream;

import ej.microui.MicroUI;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Image's jobs on the stand-in display. b.png is 4 x 3: column 0 transparent, then red, green, blue.
 */
public class ImageTest {

	private static final String B = "/images/b.png";

	@BeforeClass
	public static void start() {
		MicroUI.start();
	}

	@Test
	public void mutableImage() {
		Image image = Image.createImage(3, 2);
		assertTrue(image.isMutable());
		assertEquals(3, image.getWidth());
		assertNotNull(image.getGraphicsContext());
		// A height of 0 is below the minimum of 1.
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(1, 0));
	}

	@Test
	public void imageByPath() throws IOException {
		// a.png is 4 x 3, a.png_raw 2 x 2: the "_raw" resource is taken first.
		assertEquals(2, Image.createImage("/images/a.png").getWidth());
		assertEquals(4, Image.createImage(B).getWidth());
		Path folder = Files.createTempDirectory("external");
		Files.createDirectories(folder.resolve("images"));
		Files.copy(ImageTest.class.getResourceAsStream(B), folder.resolve("images/c.png"));
		// c.png exists only in the temp folder, so its width of 4 can only come from the external
		// file.
		System.setProperty("display.external", folder.toString());
		assertEquals(4, Image.createImage("/images/c.png").getWidth());
		// No leading slash, a blank path and an absent file all end in IOException.
		for (String path : new String[] { "images/b.png", " ", "/images/missing.png" }) {
			assertThrows(IOException.class, () -> Image.createImage(path));
		}
		// The path is 301 bytes, more than Immortal.Bytes holds, so copyPath returns -1 and
		// creation throws ImageCreationException.
		assertThrows(ImageCreationException.class, () -> Image.createImage("/" + "x".repeat(300)));
	}

	@Test
	public void pathCache() throws IOException {
		Image image = Image.createImage(B);
		assertSame(image, Image.createImage(B));
		// b.png has alpha, so it loads as ARGB8888; an explicit ARGB8888 request therefore matches
		// the cached image.
		assertSame(image, Image.createImage(B, Image.OutputFormat.ARGB8888));
		Image converted = Image.createImage(B, Image.OutputFormat.RGB565);
		assertNotEquals(image.hashCode(), converted.hashCode());
		assertSame(converted, Image.createImage(B, Image.OutputFormat.RGB565));
		assertSame(image, Image.createImage(B));

		int reference = image.hashCode();
		WeakReference<Image> weak = new WeakReference<Image>(image);
		image = null;
		// Once the Image is collected but its offscreen is still open, reloading the path reuses
		// that offscreen, as the equal hashCode shows.
		collect(weak);
		weak = new WeakReference<Image>(Image.createImage(B));
		assertEquals(reference, weak.get().hashCode());
		collect(weak);
		OffscreenWeakRefPool.Singleton.removeOffscreens();
		// removeOffscreens closes the unreferenced offscreen; the engine never reuses reference
		// numbers, so the new load differs.
		assertNotEquals(reference, Image.createImage(B).hashCode());
	}

	@Test
	public void regionAndFormatCopy() throws IOException {
		Image source = Image.createImage(B);
		assertSame(source, Image.createImage(source, 0, 0, 4, 3));
		// The full region or a null format returns the source itself, while a mutable source is
		// always copied.
		assertSame(source, Image.createImage(source, (Image.OutputFormat) null));
		Image a8 = Image.createImage(source, 1, 1, 2, 2, Image.OutputFormat.A8);
		assertEquals(2, a8.getHeight());
		// A8 keeps alpha only, so red 0xFFFF0000 at source (1, 1) becomes 0xFF000000.
		assertEquals(0xFF000000, a8.readPixel(0, 0));
		Image mutable = Image.createImage(2, 2);
		assertNotSame(mutable, Image.createImage(mutable, (Image.OutputFormat) null));
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(source, 0, 0, 0, 1));
		// A width of 5 from x 0 runs past the 4-pixel width.
		assertThrows(IllegalArgumentException.class, () -> Image.createImage(source, 0, 0, 5, 3));
	}

	@Test
	public void streamImages() throws IOException {
		byte[] png = png();
		byte[] shifted = new byte[png.length + 2];
		System.arraycopy(png, 0, shifted, 2, png.length);
		ByteArrayInputStream bytes = new ByteArrayInputStream(shifted);
		bytes.skip(2);
		// The stream starts at offset 2 of a shifted buffer; all png.length bytes are consumed,
		// leaving none available.
		assertEquals(4, Image.createImage(bytes, png.length).getWidth());
		assertEquals(0, bytes.available());
		assertEquals(4, Image.createImage(new MemoryInputStream(png), png.length).getWidth());
		assertEquals(4, Image.createImage(new BufferedInputStream(new ByteArrayInputStream(png)), png.length).getWidth());
		// Three zero bytes do not decode (engine code -1); the failure carries this message.
		assertEquals("MicroUI:E=7", assertThrows(ImageCreationException.class, () -> Image.createImage(new ByteArrayInputStream(new byte[3]), 3)).getMessage());
	}

	@Test
	public void reading() throws IOException {
		Image image = Image.createImage(B);
		assertEquals(3, image.getHeight());
		assertEquals(0xFF00FF00, image.readPixel(2, 1));
		int[] argb = new int[7];
		image.getARGB(argb, 1, 3, 1, 1, 2, 2);
		// Offset 1 with scanlength 3: row 0 fills indices 1 and 2 with pixels (1, 1) red and (2,
		// 1) green, row 1 fills indices 4 and 5; indices 0, 3 and 6 stay 0.
		assertArrayEquals(new int[] { 0, 0xFFFF0000, 0xFF00FF00, 0, 0xFFFF0000, 0xFF00FF00, 0 }, argb);
		// x 3 plus width 2 gives 5, past the width of 4.
		assertThrows(IllegalArgumentException.class, () -> image.getARGB(argb, 0, 3, 3, 0, 2, 1));
		assertTrue(image.isTransparent());
		// RGB565 forces alpha to 0xFF, so the copy has no transparent pixel.
		assertFalse(Image.createImage(image, Image.OutputFormat.RGB565).isTransparent());
		assertThrows(IllegalArgumentException.class, image::getGraphicsContext);
	}

	@Test
	public void collisions() throws IOException {
		Image image = Image.createImage(B);
		// The second image's transparent column 0 over the first's blue column 3.
		assertTrue(image.collidesWith(0, 0, 4, 3, image, 3, 0, 0, 0, 1, 3, false));
		assertFalse(image.collidesWith(0, 0, 4, 3, image, 3, 0, 0, 0, 1, 3, true));
		// At x 4 the overlap is empty: left 4, right min(4, 8) 4.
		assertFalse(image.collidesWith(0, 0, 4, 3, image, 4, 0, 0, 0, 4, 3, false));
		// The second image's blue column 3 over the first's blue column 3.
		assertTrue(image.collidesWith(0, 0, 4, 3, image, 3, 0, 3, 0, 1, 3, 0xFF0000));
		assertFalse(image.collidesWith(0, 0, 4, 3, image, 3, 0, 3, 0, 1, 3, 0x0000FF));
		assertTrue(image.collidesWith(0, 0, 4, 3, image, 3, 0, 3, 0, 1, 3, -1));
	}

	@Test
	public void checkErrorCodes() throws IOException {
		assertEquals(5, Image.checkError(5));
		assertThrows(ImageCreationException.class, () -> Image.checkError(-2));
		// Engine codes: -2 out of image memory, -3 bad argument, -4 resource not found.
		assertThrows(IllegalArgumentException.class, () -> Image.checkError(-3));
		assertThrows(IOException.class, () -> Image.checkError(-4));
	}

	@Test
	public void traceEvents() throws Exception {
		byte[] png = png();
		System.setProperty("core.trace.enabled", "true");
		String trace;
		try {
			trace = printed(() -> Image.createImage(new ByteArrayInputStream(png), png.length));
		} finally {
			System.clearProperty("core.trace.enabled");
		}
		// Exactly three lines: the start, one event whose two \d+ fields are the offscreen
		// reference and whose 4 and 3 are b.png's width and height, then the end with its result.
		assertTrue(trace, trace.matches("event 6 \\[3\\]\nevent 7 \\[3, 8, \\d+, 4, 3\\]\nevent end 6 \\d+\n"));
	}

	@Test
	public void cacheLog() throws Exception {
		MicroUI.showLog = true;
		String log;
		try {
			log = printed(() -> Image.createImage(2, 2));
		} finally {
			MicroUI.showLog = false;
		}
		// Adding the mutable image logs it as in use, then lists the available objects.
		assertTrue(log, log.startsWith("[MicroUI cache: add object]\t(in use)\t"));
		assertTrue(log, log.contains("[MicroUI cache: available objects]"));
	}

	@SuppressWarnings("removal")
	@Test
	public void refusedPermission() throws IOException {
		Image source = Image.createImage(B);
		byte[] png = png();
		// The security-manager constant, under the name that Image reads.
		Matcher constant = Pattern.compile("[\\w.]+\\.securitymanager\\.enabled").matcher(new String(ImageTest.class.getResourceAsStream("Image.class").readAllBytes(), StandardCharsets.ISO_8859_1));
		assertTrue(constant.find());
		System.setProperty(constant.group(), "true");
		// Only ImagePermission is refused, so each creation path below must request it; source and
		// png are loaded before the manager is installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
				if (permission instanceof ImagePermission) {
					throw new SecurityException();
				}
			}
		});
		try {
			assertThrows(SecurityException.class, () -> Image.createImage(1, 1));
			assertThrows(SecurityException.class, () -> Image.createImage(B));
			assertThrows(SecurityException.class, () -> Image.createImage(source, Image.OutputFormat.A8));
			assertThrows(SecurityException.class, () -> Image.createImage(new ByteArrayInputStream(png), png.length));
		} finally {
			// Cleared in finally so the later tests run without the manager or the property.
			System.setSecurityManager(null);
			System.clearProperty(constant.group());
		}
	}

	/**
	 * Wait until the garbage collector has cleared a reference.
	 */
	private static void collect(WeakReference<?> reference) {
		// Loops on System.gc until the reference is cleared; there is no time limit.
		while (reference.get() != null) {
			System.gc();
		}
	}

	private static byte[] png() throws IOException {
		return ImageTest.class.getResourceAsStream(B).readAllBytes();
	}

	private static String printed(Callable<?> code) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// An autoflushing stream captures everything printed, and finally always restores
		// System.out.
		System.setOut(new PrintStream(bytes, true));
		try {
			code.call();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}
}
