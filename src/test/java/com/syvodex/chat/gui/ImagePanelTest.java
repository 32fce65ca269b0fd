/*
 * Checks how ImagePanel draws: a light grey area with a black corner when it has no image, an
 * image centred at its own size, or spread over the whole panel with FLAG_SPREAD, and images given
 * as a BufferedImage, a URL string, or a base URL and a file name. Positions are found as the
 * bounding box of the image's colour in a capture.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImagePanelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	@Test
	public void anImageIsShownCentredOrSpreadAndAPlaceholderWithoutOne() throws Exception {
		ImagePanel panel = new ImagePanel(100, 50);
		Shown.show(panel);
		BufferedImage drawn = Shown.capture(panel);
		assertEquals(Color.lightGray.getRGB(), drawn.getRGB(50, 25));
		assertEquals(Color.black.getRGB(), drawn.getRGB(0, 0));

		BufferedImage red = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 40, 20);
		panel.newImage(red);
		// A 40 by 20 image centred in 100 by 50 starts at ((100-40)/2, (50-20)/2) = (30, 15).
		assertEquals(new Rectangle(30, 15, 40, 20), Shown.bounds(Shown.capture(panel), Color.red));
		panel.setImgFlag(ImagePanel.FLAG_SPREAD);
		// refresh redraws with the new flag, so the image now covers all 100 by 50.
		panel.refresh();
		assertEquals(new Rectangle(0, 0, 100, 50), Shown.bounds(Shown.capture(panel), Color.red));

		File green = Shown.gif(new File(folder.getRoot(), "green.gif"), 10, 10, Color.green);
		panel.newImage(green.toURI().toString());
		assertEquals(new Rectangle(0, 0, 100, 50), Shown.bounds(Shown.capture(panel), Color.green));
		Shown.gif(new File(folder.getRoot(), "blue.gif"), 10, 10, Color.blue);
		panel.setImgFlag(ImagePanel.FLAG_NONE);
		panel.newImage(folder.getRoot().toURI().toURL(), "blue.gif");
		// FLAG_NONE also centres: 10 by 10 in 100 by 50 starts at (45, 20).
		assertEquals(new Rectangle(45, 20, 10, 10), Shown.bounds(Shown.capture(panel), Color.blue));
	}
}
