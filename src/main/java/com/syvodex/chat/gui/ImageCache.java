package com.syvodex.chat.gui;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Holds one image by its URL. Nothing is loaded until the first getImage.
 */
public class ImageCache {

	private String url;
	private Component component;
	private Image image = null;
	private int type = 0;

	public ImageCache(String url, Component c) {
		this.url = url;
		component = c;
	}

	/**
	 * A null or malformed name gives null.
	 */
	public static Image readImage(String url, Component c) {
		if (url == null) {
			return null;
		}
		try {
			return readImage(new URL(url), c);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Waits until the image is loaded, so that its size is known on return. An image that fails
	 * to load has no size.
	 */
	public static Image readImage(URL url, Component c) {
		Image image = Toolkit.getDefaultToolkit().createImage(url);
		MediaTracker tracker = new MediaTracker(c);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		return image;
	}

	public Image getImage() {
		if (image == null) {
			image = readImage(url, component);
			type = (countFrames() > 1) ? 2 : 1;
		}
		return image;
	}

	/**
	 * 2 for an image of several frames (an animated GIF), 1 for any other, 0 while none is loaded.
	 */
	public int getType() {
		return (image == null) ? 0 : type;
	}

	public void flush() {
		if (image != null) {
			image.flush();
		}
	}

	private int countFrames() {
		try {
			ImageInputStream in = ImageIO.createImageInputStream(new URL(url).openStream());
			try {
				Iterator readers = ImageIO.getImageReaders(in);
				if (!readers.hasNext()) {
					return 1;
				}
				ImageReader reader = (ImageReader) readers.next();
				reader.setInput(in);
				return reader.getNumImages(true);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return 1;
		}
	}
}
