package ej.microui.display;

import com.fenreren.debug.Log;
import com.fenreren.microbsp.microui.natives.NSystemDisplay;
import com.fenreren.vm.support.io.MemoryInputStream;

import ej.bon.Constants;
import ej.error.Message;
import ej.microui.Immortal;
import ej.microui.MicroUI;
import ej.microui.err.MicroUIErrorMessages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayInputStreamUtils;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Creation of an image.
 *
 * <p>
 * An image can be created as a mutable image, from a resource path, from an {@link InputStream}
 * or from another image. Images loaded from a path are cached while they are referenced.
 * <p>
 * For a path, the loading tries in order:
 * <ul>
 *     <li>the "_raw" resource,</li>
 *     <li>the resource itself,</li>
 *     <li>the "_raw" external resource,</li> 
 *     <li>finally, the external resource.</li>
 * </ul>
 * 
 * <h3>Memory:</h3> 
 * The image data is allocated in the low-level library and is closed once the Java image
 * has been garbage collected and the offscreen pool has been cleaned.
 */
public class Image {

	/**
	 * The format used to create a resource is the default one in the BON descriptor.
	 * @see #createImage(String, ej.microui.display.Image.OutputFormat)
	 */
	static final int DEFAULT_FORMAT = -1;
	/**
	 * The format used to create a resource is the format of the LCD.
	 * @see #createImage(String, ej.microui.display.Image.OutputFormat)
	 */
	static final int LCD_FORMAT = 0;

	
	/**
	 * The image output format.
	 * @see #createImage(Image, OutputFormat)
	 * @see #createImage(Image, int, int, int, int, OutputFormat)
	 * @see #createImage(InputStream, int, OutputFormat)
	 * @see #createImage(String, OutputFormat)
	 */
	public enum OutputFormat {
		/** ARGB 32 bits. (8 bits per component) */
		ARGB8888(2),
		/** RGB. (8 bits per component) */
		RGB888(3),
		/** RGB 16 bits. (5/6/5) */
		RGB565(4),
		/** ARGB 16 bits. (Alpha: 1 bit, Red/Green/Blue: 5 bits) */
		ARGB1555(5),
		/** ARGB 16 bits. (4 bits per component) */
		ARGB4444(6),
		/** Alpha component 8 bits. */
		A8(8);
		
		private int val;
		OutputFormat(int val) {
			this.val = val;
		}
	}
	
	/**
	 * Image metadata.
	 */
	private final SImageMetadata desc;
	
	/**
	 * Image format this image.
	 */
	private final int format;
	
	/**
	 * Constructor of the class. 
	 */
	private Image() {
		this(null, LCD_FORMAT);
	}
	
	
	/**
	 * Creates a new mutable image of the specified width and height. 
	 * The image will by default support alpha, compose, clip, transform features.
	 * Other features are available depending on the implementation.
	 * @param width  the width of the new image, in pixels; must be greater than zero.
	 * @param height the height of the new image, in pixels; must be greater than zero.
	 * @return a new mutable image instance.
	 */
	public static Image createImage(int width, int height) {
		return Image.createImage(Display.getDefaultDisplay(), width, height);
	}


	/**
	 * Creates a new mutable image of the specified width and height. 
	 * The image will by default support alpha, compose, clip, transform features.
	 * Other features are available depending on the implementation.
	 * @param display the current display on which the image will be drawn.
	 * @param width  the width of the new image, in pixels; must be greater than zero.
	 * @param height the height of the new image, in pixels; must be greater than zero.
	 * @return a new mutable image instance.
	 */
	public static Image createImage(Display display , int width, int height) {
		MicroUI.checkRunning();
		logCreateImageStart(0);

		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}

		Image i = MutableImage.newMutableImage(display , width, height);
		logCreateImageEnd(0 , 0 , i);
		return i;
	}


	/**
	 * Creates a new immutable image. This method converts the embedded ARGB (32 bits) image data content into the internal image representation.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * @param name filename converted into a System.String.
	 * @return a image instance wrapping the loaded image.
	 * @throws IOException the image contains an invalid format or the image buffer has an invalid length.
	 */
	public static Image createImage(String name) throws IOException {
		return createImage(name, DEFAULT_FORMAT);
	}
	
	
	/** 
	 * Creates a new immutable image. This method converts the embedded ARGB (32 bits) image data content into the internal image representation.
	 * The image will by default support alpha, compose, clip, transform features.
	 * Other features are available depending on the implementation.
	 * @param path filename converted into a System.String.
	 * @param outputFormat the desired format, or <code>null</code> to use the default format of the loaded image.
	 * @return a image instance wrapping the loaded image.
	 * @throws IOException the image contains an invalid format or the image buffer has an invalid length.
	 */
	public static Image createImage(String path , OutputFormat outputFormat) throws IOException {
		return createImage(path, getFormat(outputFormat));
	}
	



	/**
	 * Creates a new immutable image. This method converts the embedded ARGB (32 bits) image data content into the internal image representation.
	 * @param name filename converted into a System.String.
	 * @param format possible formats are:
	 * <ul>
	 * 		<li>LCD format: {@link #LCD_FORMAT}</li>
	 *		<li>Default format: {@link #DEFAULT_FORMAT}</li>
	 *		<li>Desired format: the value of an {@link OutputFormat}</li> 
	 *	</ul>
	 * @return a image instance wrapping the loaded image.
	 * @throws IOException the image contains an invalid format or the image buffer has an invalid length.
	 */
	private static Image createImage(String name, int format) throws IOException {

		
		MicroUI.checkRunning();
		logCreateImageStart(2);
		/*
		 * Check if the access is possible.
		 */
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}

		//Check if the image is already loaded by calling createImage
		HashMap<ImagePathIdentifier, OffscreenWeakReference> pathToWeakOffscreen = ImageFromPathWeakReference.PathToWeakOffscreen;
		Image result;
	
		name=name.trim();
		
		//Path computation
		if ((name.length() == 0) || (name.charAt(0) != '/')) {
			throw new IOException();
		}		
		
		final ImagePathIdentifier identifier = new ImagePathIdentifier(name, format);
		
		// Atomic section
		synchronized (pathToWeakOffscreen) {
			result = getCachedImage(pathToWeakOffscreen, identifier);
			if (result != null)  {
				// Already exists.
				return result;
			}		
			// There is no entry or it has already been deleted.
			// It's a new image so add an encapsulation object to the underlying 
			// system resource pool.

			// Try to load the file.
			synchronized (Immortal.Bytes) {
				// "_raw" resource
				result = loadImage(name, false, false, false, false, format);
				if (result != null) {
					logCreateImageEnd(2 , 3 , result);
					return result;
				}

				// Resource itself
				result = loadImage(name, true, false, true, false, format);
				if (result != null) {
					logCreateImageEnd(2 , 4 , result);
					return result;
				}

				// "_raw" external resource
				result = loadImage(name, false, true, false, false, format);
				if (result != null) {
					logCreateImageEnd(2 , 5 , result);
					return result;
				}

				// External resource; throws if not found
				result = loadImage(name, true, true, true, true, format);
				if (result != null) {
					logCreateImageEnd(2 , 6 , result);
				}
				return result;
			}
		}
	}

	/**
	 * Get a cached image with the specified path identifier.
	 * @param pathToWeakOffscreen the map of path to image offscreen reference to search in.
	 * @param identifier the path identifier.
	 * @return The image or <code>null</code>
	 */
	private static Image getCachedImage(
			HashMap<ImagePathIdentifier, OffscreenWeakReference> pathToWeakOffscreen,
			ImagePathIdentifier identifier) {

		OffscreenWeakReference wo = pathToWeakOffscreen.get(identifier);
		if (wo == null)  {
			return null;
		}		
		// Check, if the corresponding entry still exists.
		Object ret = wo.get();
		if (ret != null) {
			Image iret = (Image) ret;
			logCreateImageEnd(2 , 1  , iret);
			return iret;
		}
		// Entry has been deleted by gc so we need to recreate it.
		ImageFromPathWeakReference weakRef = (ImageFromPathWeakReference)wo;
		identifier = weakRef.identifier;
		OffscreenWeakRefPool.Singleton.removeOffscreen(wo);		

		byte[] sd = SImageMetadata.allocate(false);
		weakRef.link(sd);

		Image iret = new Image(sd , identifier);
		logCreateImageEnd(2 , 2  , iret);
		return iret;
	}
	
	/**
	 * Try to find and load the specified resource.
	 * Failovers (case where resource isn't found) may throw or not.
	 * @param name the resource name.
	 * @param dynamic <code>true</code> to load the resource itself, <code>false</code> to load the "_raw" resource.
	 * @param externalResource <code>true</code> to load an external resource, <code>false</code> otherwise.
	 * @param generateNameLengthException <code>true</code> to throw an exception when the path can't be generated, <code>false</code> to return <code>null</code>.
	 * @param returnPathException <code>true</code> to use {@link #checkError(int)} if the resource is not found, <code>false</code> to return <code>null</code>.
	 * @param imgFormat the desired format.
	 * @return the image, or <code>null</code>.
	 */
	private static Image loadImage(String name, boolean dynamic, boolean externalResource, boolean generateNameLengthException, boolean returnPathException, int imgFormat) throws IOException {
		// Compute input resource path.
		int length = Immortal.copyPath(name + (dynamic ? "" : "_raw") + (externalResource ? "\u0000" : ""));
		
		if (length == -1) {
			if (generateNameLengthException) {
				throw new ImageCreationException(Message.at(new MicroUIErrorMessages(), 6));
			} else {
				return null;
			}
		}
		
		byte[] sd = SImageMetadata.allocate(false);
		
		ImageCreatorVisitor creator = new ImageCreatorVisitor() {
			@Override
			protected int create(int[] imageFormat) {
				return NSystemDisplay.loadImageFromPath(Immortal.Bytes, length , dynamic, externalResource, imageFormat, sd);
			}
			
			@Override
			protected int checkError(int isd) throws IOException {
				if (isd == -4 && !returnPathException) {
					return isd;
				} else {
					return super.checkError(isd);
				}
			}
		};
		
		int isd = creator.callRun(imgFormat);

		if(isd == -4) { // If the resource is not found, isd == -4
			return null;
		}

		final ImagePathIdentifier identifier = new ImagePathIdentifier(name, creator.imageFormat);
		identifier.isDefaultFormat = creator.imageFormat == creator.defaultFormat;
		return new Image(sd, identifier);
	}

	/**
	 * Creates a new immutable image. This method converts the embedded ARGB (32 bits) image data content into the internal image representation.
	 * The image will by default support alpha, compose, clip, transform features.
	 * Other features are available depending on the implementation.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * <p>
	 * For example: obtain a greyscale image of the current display:
	 * <pre>
	 * GraphicsContext g = Display.getGlobalGraphicsContext();
	 * Image image = createImage(source, 0, 0, width, height, Image.OutputFormat.A8);
	 * g.drawScaledImage(image, x, y, width, height);
	 * </pre>
	 * @param source the mutable image to use as source
	 * @param x the x-coordinate of the upper-left corner of the region to be copied
	 * @param y the y-coordinate of the upper-left corner of the region to be copied
	 * @param width the width of the region
	 * @param height the height of the region
	 * @return a image instance wrapping the loaded image; if the specified region has the same pixel format as the source image, and source is an immutable image, 
	 * then this method can simply return source, since immutable images have no mutable state.
	 * In all other cases, this method MUST return a new image, whose content is a copy of the region specified by the other parameters.
	 * @throws IllegalArgumentException if width or height is smaller than 1 or larger than the source size.
	 */
	public static Image createImage(Image source, int x, int y, int width, int height) {
		return Image.createImage(source, x, y, width, height, null);
	}

	/**
	 * Creates a new immutable image. This method converts the embedded ARGB (32 bits) image data content into the internal image representation.
	 * The image will by default support alpha, compose, clip, transform features.
	 * Other features are available depending on the implementation.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * <p>
	 * For example: obtain a greyscale image of the current display:
	 * <pre>
	 * GraphicsContext g = Display.getGlobalGraphicsContext();
	 * Image image = createImage(source, 0, 0, width, height, Image.OutputFormat.A8);
	 * g.drawScaledImage(image, x, y, width, height);
	 * </pre>
	 * @param source the immutable image to use as source
	 * @param x the x-coordinate of the upper-left corner of the region to be copied
	 * @param y the y-coordinate of the upper-left corner of the region to be copied
	 * @param width the width of the region
	 * @param height the height of the region
	 * @param format image format.
	 * @return a image instance wrapping the loaded image; if the specified region has the same pixel format as the source image, and source is an immutable image, 
	 * then this method can simply return source, since immutable images have no mutable state.
	 * In all other cases, this method MUST return a new image, whose content is a copy of the region specified by the other parameters.
	 * @throws IllegalArgumentException if width or height is smaller than 1 or larger than the source size.
	 */
	public static Image createImage(Image source, int x, int y, int width, int height, OutputFormat format) {
		if ((width <= 0) || (height <= 0)) {
			throw new IllegalArgumentException();
		}
		int iW = source.getWidth();
		int iH = source.getHeight();
		if ((iW < width) || (iH < height)) {
			throw new IllegalArgumentException();
		}
		
		int expectedFormat = getFormat(format, source);
		if ((x == 0) && (y == 0) && (width == iW) && (height == iH) && (expectedFormat == source.format) && !source.isMutable()) {
			return source;
		}
		
		return createImage(source, x, y, width, height, expectedFormat);
	}

	/**
	 * Creates a new immutable image. This method converts the embedded ARGB (32 bits) image data content into the internal image representation.
	 * The image will by default support alpha, compose, clip, transform features.
	 * Other features are available depending on the implementation.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * <p>
	 * For example: obtain a greyscale image of the current display:
	 * <pre>
	 * GraphicsContext g = Display.getGlobalGraphicsContext();
	 * Image image = createImage(source, OutputFormat.A8);
	 * g.drawScaledImage(image, 0, 0, g.getWidth(), g.getHeight());
	 * </pre>
	 * @param source the immutable image to use as source
	 * @param format image format.
	 * @return a image instance wrapping the loaded image; 
	 * if the format is the same than the source image and source is an immutable image, 
	 * then this method can simply return source, since immutable images have no mutable state.
	 * In all other cases, this method MUST return a new image, whose content is a copy of the region specified by the other parameters.
	 * 
	 */
	public static Image createImage(Image source, OutputFormat format) {
		
		int expectedFormat = getFormat(format, source);
		if (expectedFormat == source.format && !source.isMutable()) {
			return source;
		}
		return createImage(source, 0, 0, source.getWidth(), source.getHeight(), expectedFormat);
	}

	
	/**
	 * Creates a new immutable image. This method converts the embedded ARGB (32 bits) image data content into the internal image representation.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * @param source the mutable image to use as source.
	 * @param x the x-coordinate of the upper-left corner of the region to be copied.
	 * @param y the y-coordinate of the upper-left corner of the region to be copied.
	 * @param width the width of the region.
	 * @param height the height of the region.
	 * @param expectedFormat the image format.
	 * @return a new image whose content is a copy of the specified region.
	 * @throws ImageCreationException if the image cannot be created.
	 */
	private static Image createImage(final Image source, final int x , final int y , final int width , final int height , final int expectedFormat) {		
		logCreateImageStart(1);
		//Check if the access is possible.
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}
		byte[] sd = SImageMetadata.allocate(false);
				
		ImageOutOfMemoryVisitor creator = new ImageOutOfMemoryVisitor() {
			@Override
			public int run() {
				return NSystemDisplay.convertImage(source.getGraphicalEngineData() , x, y, width, height, expectedFormat, sd);
			}
		};
		
		int os = creator.callRun();
		
		if(os < 0) {
			throw new ImageCreationException("openOffscreen " + os);
		}
		
		final Image i = new Image(sd , expectedFormat);
		
		logCreateImageEnd(1 , 0  , i);
		return i;
	}
	
	/**
	 * Creates a new immutable image from an {@link InputStream}.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * @param stream the input stream of the image.
	 * @param size the stream size.
	 * @return a image instance wrapping the loaded image.
	 * @throws IOException the image contains an invalid format or the image buffer has an invalid length.
	 */
	public static Image createImage(InputStream stream , int size) throws IOException {
		return createImage(stream, size, DEFAULT_FORMAT);
	}

	/**
	 * Creates a new immutable image from an {@link InputStream}.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * @param stream the input stream of the image.
	 * @param size the stream size.
	 * @param format image format.
	 * @return a image instance wrapping the loaded image.
	 * @throws IOException the image contains an invalid format or the image buffer has an invalid length.
	 */
	public static Image createImage(final InputStream stream , final int size , final OutputFormat format) throws IOException {
		return createImage(stream, size, getFormat(format));
	}
	
	/**
	 * Creates a new immutable image from an {@link InputStream}.
	 * Transparency is embedded into the image data, i.e. a pixel is drawn on the screen if its alpha is <i>greater than 0</i>..
	 * @param stream the input stream of the image.
	 * @param size the stream size.
	 * @param oFormat image format.
	 * @return a image instance wrapping the loaded image.
	 * @throws IOException the image contains an invalid format or the image buffer has an invalid length.
	 */
	private static Image createImage(final InputStream stream , final int size , final int oFormat) throws IOException {
		MicroUI.checkRunning();
		logCreateImageStart(3);
		//Check if the access is possible.
		if (Constants.getBoolean("com.microej.library.edc.securitymanager.enabled")) {
			SecurityManager sm = System.getSecurityManager();
			if (sm != null) {
				sm.checkPermission(new ImagePermission());
			}
		}
		
		byte[] sd = SImageMetadata.allocate(false);
		final ImageCreatorVisitor creator;
		
		int logType;
		if(stream instanceof MemoryInputStream){	
			logType = 7;
			creator = new ImageCreatorVisitor() {				
				@Override
				protected int create(int[] imageFormat) {
					return NSystemDisplay.loadImageFromMIS((MemoryInputStream)stream, size, imageFormat, sd); 
				}
			};
		}
		else if(stream instanceof ByteArrayInputStream) {
			final byte[] data = ByteArrayInputStreamUtils.getByteArray((ByteArrayInputStream)stream);
			final int offset = ByteArrayInputStreamUtils.getOffset((ByteArrayInputStream)stream);
			stream.skip(size);
			logType = 8;
			
			creator = new ImageCreatorVisitor() {
				@Override
				protected int create(int[] imageFormat) {
					return NSystemDisplay.loadImageFromBytes(data,offset ,size, imageFormat, sd); 
				}
			};
			
		}
		else {
			logType = 9;
			DataInputStream dis = (stream instanceof DataInputStream)  ? (DataInputStream)stream : new DataInputStream(stream);
			final byte[] data = new byte[size];
			try {
				dis.readFully(data);
			} finally {
				if(!(stream instanceof DataInputStream)) {
					dis.close();
				}
			}
			
			creator = new ImageCreatorVisitor() {				
				@Override
				protected int create(int[] imageFormat) {
					return NSystemDisplay.loadImageFromBytes(data, 0 ,size, imageFormat, sd); 
				}
			};
		}
		
		
		creator.callRun(oFormat);
		
		
		Image image = new Image(sd , creator.imageFormat);
		
		logCreateImageEnd(3 , logType  , image);
		return image;
	}

	/**
	 * Creates a new immutable image from an ARGB array. Not implemented yet.
	 * @param argbData array of pixels in ARGB format.
	 * @param offset  offset into the array of pixels.
	 * @param scanlength  scan length of the image.
	 * @param width width of the image.
	 * @param height height of the image.
	 * @param processAlpha true if ARGB values contain alpha.
	 * @return the new immutable image.
	 * @throws RuntimeException always, as this method is not implemented yet.
	 */
	public static Image createImage(int[] argbData, int offset, int scanlength, int width, int height, boolean processAlpha) {
		return Image.createImage(argbData, offset, scanlength, width, height, null, processAlpha);
	}

	/**
	 * Creates a new immutable image from an ARGB array. Not implemented yet.
	 * @param argbData array of pixels in ARGB format.
	 * @param offset  offset into the array of pixels.
	 * @param scanlength  scan length of the image.
	 * @param width width of the image.
	 * @param height height of the image.
	 * @param format the image format wanted.
	 * @param processAlpha true if ARGB values contain alpha.
	 * @return the new immutable image.
	 * @throws RuntimeException always, as this method is not implemented yet.
	 */
	public static Image createImage(int[] argbData, int offset, int scanlength, int width, int height, OutputFormat format, boolean processAlpha) {
		MicroUI.checkRunning();
		throw new RuntimeException("not implemented yet");
	}

	
	/*
	 * Instance methods.
	 */
		

	/**
	 * Get the graphics context of the image; always throws an {@link IllegalArgumentException}.
	 * @return never returns.
	 * @see MutableImage#getGraphicsContext()
	 */
	public GraphicsContext getGraphicsContext() {
		throw new IllegalArgumentException();
	}


	/**
	 * Get the image width.
	 * @return image width in pixels.
	 */
	public int getWidth() {
		return getMetadata().getWidth();
	}

	/**
	 * Get the image height.
	 * @return image height in pixels.
	 */
	public int getHeight() {
		return getMetadata().getHeight();
	}


	/**
	 * Get mutability information about the image instance; always returns <code>false</code>.
	 * @return always returns <code>false</code>.
	 * @see MutableImage#isMutable()
	 */
	public boolean isMutable() {
		return false;
	}

	/**
	 * Get transparency information.
	 * @return true if the image contains at least one transparent pixel.
	 */
	public boolean isTransparent() {
		return NSystemDisplay.isTransparent(getGraphicalEngineData());
	}


	/**
	 * Read one image pixel.
	 * @param x x-coordinate of the pixel location being queried.
	 * @param y y-coordinate of the pixel location being queried.
	 * @return the color of the pixel at the coordinate (x,y) in ARGB format.
	 */
	public int readPixel(int x, int y) {
		return NSystemDisplay.readPixel(getGraphicalEngineData() , x, y);
	}

	/**
	 * This method obtains image data in ARGB format. The specified region is converted from the image's internal format to ARGB (32 bits), and stored in the provided
	 * array. The ARGB data is stored in row-scanline order, beginning at the upper left corner of the image region. For example, for a rectangular image region of
	 * width w and height h, the ARGB pixel data for scanline zero (the top row) is stored in elements [offset] through [offset+w-1], the ARGB pixel data for scanline
	 * one is stored in elements [offset+scanlength] through [offset+scanlength+w-1], and so on, with the ARGB pixel data for the last scanline stored in elements
	 * [offset+(h-1)*scanlength] through [offset+(h-1)*scanlength+w-1].
	 * @param argbData array that receives pixel data.
	 * @param offset  offset into the array of where to store the first pixel.
	 * @param scanlength  number of array elements between a given pixel and the pixel immediately below it in the image region.
	 * @param x the x-coordinate of the upper-left corner of the region.
	 * @param y the y-coordinate of the upper-left corner of the region.
	 * @param width the width of the region.
	 * @param height the height of the region.
	 */
	public void getARGB(int[] argbData, int offset, int scanlength, int x, int y, int width, int height) {
		GraphicsContext.getARGB(getMetadata(), argbData, offset, scanlength, x, y, width, height);
	}
	

	/**
	 * Indicates whether two images overlap on the screen.
	 * The algorithm checked the alpha channel of both images.
	 * It also works with images only compiled with transparency.
	 * @param x0 x-coordinate of the top left corner of the first image.
	 * @param y0 y-coordinate of the top left corner of the first image.
	 * @param w width of the first image
	 * @param h height of the first image
	 * @param image the second image
	 * @param posX x-coordinate of the top left corner of the second image.
	 * @param posY y-coordinate of the top left corner of the second image.
	 * @param ix0 x-coordinate of the top left corner to be taken into account in the second image.
	 * @param iy0 y-coordinate of the top left corner to be taken into account in the second image.
	 * @param iw width of the second image
	 * @param ih height of the second image
	 * @param checkTransparency Are transparent pixels being considered.
	 * @return true if the two images overlap on the screen.
	 */
	public boolean collidesWith(int x0, int y0, int w, int h, Image image, int posX, int posY, int ix0, int iy0, int iw, int ih, boolean checkTransparency) {
		int checkColor = (checkTransparency ? 1 : 0) << 24;
		return NSystemDisplay.collidesWith(getGraphicalEngineData(), x0, y0, w, h, image.getGraphicalEngineData(), posX, posY, ix0, iy0, iw, ih, checkColor);
	}
	
	
	/**
	 * Indicates whether two images overlap on the screen.
	 * The algorithm, used by the image library system, does not check the alpha channel but compares absolute color values of both images.
	 * @param x0 x-coordinate of the top left corner of the first image.
	 * @param y0 y-coordinate of the top left corner of the first image.
	 * @param w width of the first image
	 * @param h height of the first image
	 * @param image the second image
	 * @param posX x-coordinate of the top left corner of the second image.
	 * @param posY y-coordinate of the top left corner of the second image.
	 * @param ix0 x-coordinate of the top left corner to be taken into account in the second image.
	 * @param iy0 y-coordinate of the top left corner to be taken into account in the second image.
	 * @param iw width of the second image
	 * @param ih height of the second image
	 * @param checkColor color to be compared in the form 0xAARRGGBB (ARGB32 format), or -1 for no color check. The alpha value is not used for the comparison.
	 * @return true if the two images overlap on the screen.
	 */
	public boolean collidesWith(int x0, int y0, int w, int h, Image image, int posX, int posY, int ix0, int iy0, int iw, int ih, int checkColor) {
		/*
		 * -1 disables the color check; otherwise bit 25 flags the check and only the RGB part is kept.
		 */
		checkColor = (checkColor == -1) ? 0 : (1 << 25) | (checkColor & 0x00FFFFFF);
		return NSystemDisplay.collidesWith(getGraphicalEngineData(), x0, y0, w, h, image.getGraphicalEngineData(), posX, posY, ix0, iy0, iw, ih, checkColor);
	}
	
	/**
	 * Create an instance of an immutable image.
	 * @param sd image descriptor.
	 * @param format image format.
	 */
	Image(byte[] sd , int format) {
		this.desc = new SImageMetadata(sd);
		this.format = format;
		OffscreenWeakRefPool.Singleton.addOffscreen(new ImageWeakReference(this));		
	}

	/**
	 * Create an instance of an immutable image.
	 * @param sd image descriptor.
	 * @param identifier  path identifier.
	 */
	private Image(byte[] sd , ImagePathIdentifier identifier) {
		this.desc = new SImageMetadata(sd);
		this.format = identifier.format;
		OffscreenWeakRefPool.Singleton.addOffscreen(new ImageFromPathWeakReference(this , identifier));		
	}

	
	/**
	 * User hashcode implementation based on the image reference stored in the descriptor.
	 */
	@Override
	public int hashCode() {
		return this.desc.imageReference;
	}
	
	/**
	 * User equals implementation based on super implementation.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	/**
	 * Checks an image error and possibly throws an exception.
	 * @param ret Error code to check.
	 * @return the given value if it is not an error code.
	 * @throws IOException if the input resource is not found.
	 */
	public static final int checkError(int ret) throws IOException {
		if (ret == -1) {
			throw new ImageCreationException(Message.at(new MicroUIErrorMessages(), 7));	
		} else if (ret == -4) {
			throw new IOException();
		} else if (ret == -3) {
			throw new IllegalArgumentException();
		} else if (ret < 0) {
			throw new ImageCreationException("checkError " + ret);
		}
		
		return ret;
	}

	/**
	 * Get metadata.
	 * @return the image metadata.
	 */
	public SImageMetadata getMetadata() {
		return desc;
	}
	
	/**
	 * Get graphical engine data.
	 * @return the engine data.
	 */
	public byte[] getGraphicalEngineData() {
		return getMetadata().getGraphicalEngineData();
	}
	
	private static int getFormat(final OutputFormat outputFormat) {
		return outputFormat == null ? DEFAULT_FORMAT : outputFormat.val;
	}
	
	private static int getFormat(final OutputFormat outputFormat, final Image source) {
		return outputFormat == null ? source.format : outputFormat.val;
	}
	
	private static void logCreateImageStart(int logOpen) {
		if (Constants.getBoolean("core.trace.enabled")) {
			Log.Logger.recordEvent(6 , logOpen);
		}
	}
	
	private static void logCreateImageEnd(int logOpen, int logType , Image i) {
		if (Constants.getBoolean("core.trace.enabled")) {
			Log.Logger.recordEvent(7, logOpen, logType , i.getMetadata().imageReference  , i.getWidth() , i.getHeight());
			Log.Logger.recordEventEnd(6, i.getMetadata().imageReference);
		}
	}
	
}
