package com.syvodex.chat.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.Vector;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Shows components in frames, as a caller does, and reads back from the screen what they draw.
 */
class Shown {

	private static Vector frames = new Vector();
	private static Robot robot;

	static Frame show(Component c) throws Exception {
		Frame frame = new Frame("test");
		frame.add("Center", c);
		frame.pack();
		frame.setVisible(true);
		frames.addElement(frame);
		settle();
		return frame;
	}

	/** A shown area that reads these lines as its configuration file, test.conf in the folder. */
	static ScrollArea configured(File folder, String... conf) throws Exception {
		ScrollArea area = new ScrollArea();
		show(area);
		area.setConfigurationFile(write(new File(folder, "test.conf"), conf).getPath());
		return area;
	}

	static void disposeAll() {
		for (int i = 0; i < frames.size(); i++) {
			((Frame) frames.elementAt(i)).dispose();
		}
		frames.removeAllElements();
	}

	/** Waits until the events and repaints already asked for have run. */
	static void settle() throws Exception {
		if (robot == null) {
			robot = new Robot();
		}
		for (int i = 0; i < 3; i++) {
			EventQueue.invokeAndWait(new Runnable() {
				public void run() {
					Toolkit.getDefaultToolkit().sync();
				}
			});
			robot.delay(30);
		}
	}

	static BufferedImage capture(Component c) throws Exception {
		settle();
		return robot.createScreenCapture(new Rectangle(c.getLocationOnScreen(), c.getSize()));
	}

	/** The screen after the area shows only this line. */
	static BufferedImage drawn(ScrollArea area, String line) throws Exception {
		area.delAll();
		area.addString(line);
		return capture(area.getTextScroll());
	}

	static int count(BufferedImage image, Color color) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == color.getRGB()) {
					n++;
				}
			}
		}
		return n;
	}

	/** The bounds of the pixels of that colour, or null when there is none. */
	static Rectangle bounds(BufferedImage image, Color color) {
		Rectangle r = null;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == color.getRGB()) {
					if (r == null) {
						r = new Rectangle(x, y, 1, 1);
					} else {
						r.add(new Rectangle(x, y, 1, 1));
					}
				}
			}
		}
		return r;
	}

	/** The image with one colour drawn in another. */
	static BufferedImage recolored(BufferedImage image, Color from, Color to) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == from.getRGB()) {
					image.setRGB(x, y, to.getRGB());
				}
			}
		}
		return image;
	}

	static boolean same(BufferedImage a, BufferedImage b) {
		for (int x = 0; x < a.getWidth(); x++) {
			for (int y = 0; y < a.getHeight(); y++) {
				if (a.getRGB(x, y) != b.getRGB(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	/** Dispatches a mouse event on the text scroll, on the event thread, as AWT does. */
	static void mouse(final TextScroll t, final int id, final int x, final int y, final int modifiers,
			final int clicks) throws Exception {
		EventQueue.invokeAndWait(new Runnable() {
			public void run() {
				int button = (modifiers & InputEvent.BUTTON1_MASK) != 0 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3;
				t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(), modifiers, x, y, clicks, false,
						id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : button));
			}
		});
	}

	/** What the runnable prints on standard output. */
	static String stdout(Callable c) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			c.call();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	interface Callable {
		void call() throws Exception;
	}

	static File write(File file, String... lines) throws Exception {
		FileWriter out = new FileWriter(file);
		for (int i = 0; i < lines.length; i++) {
			out.write(lines[i] + "\n");
		}
		out.close();
		return file;
	}

	/** A GIF of one frame for each colour, each frame w x h of that colour. */
	static File gif(File file, int w, int h, Color... frameColors) throws Exception {
		ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(file);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
		for (int i = 0; i < frameColors.length; i++) {
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					image.setRGB(x, y, frameColors[i].getRGB());
				}
			}
			writer.writeToSequence(new IIOImage(image, null, null), null);
		}
		writer.endWriteSequence();
		out.close();
		return file;
	}
}
