package unnamed;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** 
* Static methods that load images from class resources and files.
* Single images are waited for with a {@link MediaTracker}.
*/
public class ImageLoader 
{
	/**
	 * One shared, never-shown component is enough because MediaTracker only needs it as an owner.
	 */
	private static Component trackerComponent	 = new TrackerComponent();
	private static MediaTracker mediaTracker	 = new MediaTracker(trackerComponent);
	/**
	 * Each single-image load gets a new id so waits do not mix up images.
	 */
	private static int trackerId				 = 0;

	/**
	 * Loads the image from the given resource path that is relative 
	 * to the class file of that ImageLoader. It is loaded synchronously 
	 * and the request call will block, thus a tracker is used.
	 * @param resourcePath the path to the image
	 * @return the image loaded from the given resource
	 * @throws RuntimeException if the image wasn't found
	 */
	public static Image loadImage(String resourcePath)
	{
		Image image;
		if ((image = ImageLoader.loadImageResource(ImageLoader.class, resourcePath, false)) != null) {
			return image;
		} else {
			throw new RuntimeException("internal error: cannot load image " + resourcePath);
		}
	}

	/**
	 * Loads multiple images from an array of resouce paths that are relative 
	 * to the class file of this ImageLoader. They are not waited for.
	 * @param resourcePaths the paths to the images
	 * @return the list of images loaded from the given resources; images that weren't found are skipped
	 */
	public static List loadImages(String[] resourcePaths, boolean prepare)
	{
		// Resources that cannot be found are left out, so the list may be shorter than the input.
		List list = new ArrayList(resourcePaths.length);
		for (String aResourcePath : resourcePaths) {
			Image image;
			if ((image = ImageLoader.loadImageResource(ImageLoader.class, aResourcePath, true)) != null)
				list.add(image);
		}
		return list;
	}
	
	/**
	 * Loads the image from the given file location. It is not waited for.
	 * @param file the file with the image data
	 * @return the image loaded from the given file
	 * @throws RuntimeException if the image wasn't found
	 */
	public static Image loadImageFile(File file, boolean prepare)
	{
		Image image = null;
		try {
			// prepare is always passed as true here, so file images are never waited for, and the
			// prepare argument has no effect.
			image = ImageLoader.loadImageFromUrl(file.toURI().toURL(), true);
		}
		catch (Exception e)
		{}
		if (image == null) {
			throw new RuntimeException("internal error: cannot load image " + file);
		}
		return image;
	}

	/**
	 * Loads a image icon from the given resource path that is relative 
	 * to the class file of this ImageLoader.
	 * @param resourcePath the path to the icon
	 * @return the ImageIcon that was loaded from the corresponding resource
	 * @throws RuntimeException if the corresponding image wasn't found
	 */
	public static BorderedImageIcon loadIcon(String resourcePath)
	{
		Image image;
		if ((image = ImageLoader.loadImageResource(ImageLoader.class, resourcePath, false)) != null) {
			return new BorderedImageIcon(image);
		}
		else {
			throw new RuntimeException("internal error: cannot load image " + resourcePath);
		}
	}
	
	private static Image loadImageResource(Class otherClass, String resourcePath, boolean prepare) 
	{
		Object resource = null;
		try {
			// A missing resource or any error gives null instead of an exception, so callers
			// decide whether that is fatal.
			if ((resource = otherClass.getResource(resourcePath)) == null)
			{
				return null;
			}
			return loadImageFromUrl((URL)resource, prepare);
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	private static Image loadImageFromUrl(URL imageUrl, boolean prepare)
	throws InterruptedException
	{
		Image image;
		// Images are waited for only when prepare is false; otherwise the image is returned while
		// it may still be loading.
		if ((image = Toolkit.getDefaultToolkit().getImage(imageUrl)) != null && !prepare)
		{
			// wait up to 3 seconds for the image to load
			int id = trackerId++;
			mediaTracker.addImage(image, id);
			// Waits at most 3000 ms; an image still loading after that fails the width check and
			// is treated as missing.
			mediaTracker.waitForID(id, 3000);
			
			if (mediaTracker.isErrorID(id) || image.getWidth(null) <= 0)
				return null;
		}
		return image;
	}
	
}
