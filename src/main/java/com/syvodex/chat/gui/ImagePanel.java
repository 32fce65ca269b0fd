/*
 * Shows one image on an AWT canvas, either centered at its natural size or stretched over the
 * whole canvas, depending on the display flag. Each newImage variant stores the picture in
 * backupImage, takes the minimum size from the image when the initial size was -1, drops the
 * offscreen buffer and repaints. paint rebuilds the buffer whenever it is null, drawBackground
 * fills it, and the buffer is then copied to the screen. refresh and setBounds drop the buffer so
 * the next paint rebuilds it at the new size, and a missing or unready image shows as a light gray
 * box with a black border.
 */
package com.syvodex.chat.gui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

public class ImagePanel extends Canvas
		implements Serializable {

	/* Variables for temporary holding of the image */
	private transient Image image = null;
        private transient Image backupImage = null;

	/* Canvas minimum dimensions */
	private int height;
	private int width;


	/**
	 * A value of -1 here makes newImage take that side of the minimum size from the loaded image
	 * instead.
	 */
	private int initHeight;
	private int initWidth;

        
	/**
	 * With FLAG_NONE the image is centered and with FLAG_SPREAD it is stretched; any other value
	 * leaves just the background fill.
	 */
	private int imgFlag;
        
        public static final int FLAG_NONE = 0;
        public static final int FLAG_SPREAD = 1;
    

	/**
	 * When null, the next paint recreates the buffer at the current size and recomputes image from
	 * backupImage.
	 */
	private transient Image offscreen;
	private transient Graphics tg;

	/**
	 * This is the contructor of the class.
	 * @param width the initial width.
	 * @param height the initial height.
	 */
	public ImagePanel(int width, int height) {
		this.width = initWidth = width;
    	this.height = initHeight = height;
		imgFlag = FLAG_NONE;
		backupImage = null;
		offscreen = null;
		tg = null;
		setForeground(Color.black);
		setBackground(Color.white);
	}
        
        public ImagePanel(int width, int height, int imgFlag) {
            this(width,height);
            this.imgFlag = imgFlag;
        }
        
        /**
         * AWT reports -1 for a side that is not known yet, so an image still loading counts as
         * invalid.
         */
        public static boolean isImageValid(Image im, Component target) {
            if (im != null && im.getWidth(target) > 0 && im.getHeight(target) > 0)
                return true;
            else
                return false;            
        }

        /**
	 * Flushes the held images and drops the offscreen buffer.
	 */
	private void clearImage() {
            if (image != offscreen && image != null)
                image.flush();

            if (backupImage != null)
                backupImage.flush();

            if (offscreen != null)
                offscreen.flush();

            offscreen = null;
            tg = null;
	}

	public void setDimensions(Dimension dim) {
		width = dim.width;
		height = dim.height;

		if(getParent() != null) {
			getParent().doLayout();
		}
	}

	public Dimension getMinimumSize() {

		return new Dimension(width, height);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}
	/**
	 * This is the update method called by AWT.
	 * @param g a reference to the Graphics context for the
	 * component.
	 */
	public void update(Graphics g) {
		// Calls paint directly, skipping the default clearing of the component, because the buffer
		// covers the whole area.
		paint(g);
	}
        
        public boolean hasImage() {
            return isImageValid(backupImage,this);
        }

	public void paint(Graphics g) {
	
		if(offscreen == null) {
			offscreen = createImage(getSize().width, getSize().height);
			tg = offscreen.getGraphics();


			// For a stretched picture, a scaled copy at the panel size is built and waited for, so
			// a 100x50 image in a 300x200 panel gives a 300x200 image.
			if (imgFlag == FLAG_SPREAD && isImageValid(backupImage,this)) {

                            if (isImageValid(image,this))
                                image.flush();

                            // image only decides whether drawBackground draws a picture; the
                            // drawing itself uses backupImage.
                            image = backupImage.getScaledInstance(getSize().width,getSize().height,Image.SCALE_FAST);
                            MediaTracker tracker = new MediaTracker(this);
                            tracker.addImage(image, 6);

                            try {
                                // Blocks the painting thread until the scaled copy is loaded; an
                                // interruption is ignored and painting goes on.
                                tracker.waitForID(6);
                            } catch (InterruptedException e) { }
                            prepareImage(image, this);
			}
			else
                            image = backupImage;
			
		}
		// Redraws into the buffer on every paint, not just when the buffer was rebuilt.
		drawBackground();



		// To draw the offscreen image, I have decided to
		// perform a try more of excecption. Despite the fact that
		// a check performed above, it happened to get an exception
		// of null pointer...
		try {
                    g.drawImage(offscreen, 0, 0, this);
		}
		catch(NullPointerException npe) {}
	}

	private void drawBackground() {

            // Example: a 100x50 image centered in a 300x200 panel is drawn at (100, 75); a larger
            // image gets negative offsets and is clipped evenly on both sides.
            if (isImageValid(image,this)) {
                tg.setColor(getBackground());
                tg.fillRect(0,0,getSize().width,getSize().height);

                try {
                    if (imgFlag == FLAG_NONE)
                        tg.drawImage(backupImage,
                        (getSize().width - backupImage.getWidth(this)) / 2,
                        (getSize().height - backupImage.getHeight(this)) / 2,
                        this);
                    else if (imgFlag == FLAG_SPREAD)
                        tg.drawImage(backupImage,
                        0,
                        0,
                        getSize().width,
                        getSize().height,
                        this);
                }
                catch(NullPointerException e) {
                    drawZeroBackground();
                }
	    }
            else
                drawZeroBackground();
	}
        
        public void setImgFlag(int imgFlag) {
            this.imgFlag = imgFlag;
        }
        
        public int getImgFlag() {
            return imgFlag;
        }
        
        private void drawZeroBackground() {
            // tg is null before the first paint and after clearImage, and then nothing is drawn.
            if (tg != null) {
                tg.setColor(Color.lightGray);
                tg.fillRect(0,0,getSize().width,getSize().height);
                tg.setColor(Color.black);
                // Uses width minus one so the border stays inside the component.
                tg.drawRect(0,0,getSize().width - 1,getSize().height - 1);
            }
        }

	/**
	 * This method is used for storing a reference to the
	 * image specified.
	 * @param i the image to be used for the back up image.
	 */
	public void backup(Image i) {
            // Only stores the reference, without resizing or clearing the buffer, so it shows
            // after the next rebuild through refresh or a bounds change.
            backupImage = i;
	}


	/**
	 * Returns null until the image reports both sides.
	 */
	public Dimension getImageDimension() {
            if (isImageValid(backupImage,this))
		return new Dimension(backupImage.getWidth(this), backupImage.getHeight(this));
            else
                return null;
	}

	public void newImage(Image i) {

            // A null image is ignored and the current picture is kept.
            if (i == null) return;
		
            clearImage();



            backupImage = i;
            prepareImage(backupImage, getParent());
            offscreen = null;
            
            // If the size is not known yet, width and height keep their previous values and only a
            // repaint is requested.
            if (isImageValid(backupImage,this)) {

		// Example: with initWidth at -1 and a 120-pixel-wide image, the minimum width becomes 120.
		if(initWidth == -1) {
                    width = backupImage.getWidth(this);
                }
                else {
                    width = initWidth;
                }

                if(initHeight == -1) {
                    height = backupImage.getHeight(this);
                }
		else {
                    height = initHeight;
		}

                offscreen = null;
                repaint();
            }
            else {
                // we don't know yet the dimension...
                repaint();
            }
	}

	/**
	 * A malformed URL returns with nothing changed, while a null string clears the picture through
	 * a null URL.
	 */
	public void newImage(String u) {
            URL newImageURL = null;
            if (u != null) {
                try {
				newImageURL = new URL(u);
			}
			catch(MalformedURLException mue) {
				return;
			}
            }
	  	newImage(newImageURL, null);
	}

	/**
	 * The id, when given, is appended to the URL's text to form the key passed to ImageCache.
	 */
	public void newImage(URL u, String id) {

            clearImage();



            if (u != null) {
                if (id == null) 
                    backupImage = ImageCache.readImage(u,this);
                else
                    backupImage = ImageCache.readImage(u + id, this);
                    
                
                // Waits for loading to finish so the size check below usually finds known
                // dimensions.
                MediaTracker tracker = new MediaTracker(this);
                tracker.addImage(backupImage, MediaTracker.LOADING);
                try {
                        tracker.waitForID(MediaTracker.LOADING);
                } catch (InterruptedException ex) {}
                prepareImage(backupImage, this);
            }
            else 
                backupImage = null;

		if (isImageValid(backupImage,this)) {
			if(initWidth == -1) {
				width = backupImage.getWidth(this);
			}
			else {
				width = initWidth;
			}

			if(initHeight == -1) {
				height = backupImage.getHeight(this);
			}
			else {
				height = initHeight;
			}

			offscreen = null;
			repaint();
		}
		else {

			// we don't know yet the dimension...
			repaint();
		}
	}


	/**
	 * Dropping the buffer makes the next paint rebuild it at the current size and rescale a
	 * stretched image.
	 */
	public void refresh() {
		offscreen = null;
		repaint();
	}


	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x,y,w,h);
		refresh();
	}
}
