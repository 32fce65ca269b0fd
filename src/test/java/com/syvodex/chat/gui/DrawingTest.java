/*
 * Checks what the TextScroll draws: style, font, size and colour tags, pictures inside a line,
 * backgrounds centred, tiled and stretched, image types from ImageCache, font size limits and
 * colour settings. Most tests render one line with Shown.drawn and compare whole images, so two
 * strings count as equal only when their pixels match exactly; others count pixels of one colour
 * in a capture.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DrawingTest {

	/**
	 * These colours differ from the white, black and Color.blue the area draws by default, so
	 * their pixel counts come only from pictures, backgrounds or set colours.
	 */
	private static final Color GREEN = new Color(0, 160, 0);
	private static final Color BLUE = new Color(0, 0, 200);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	/**
	 * "<i>" is defined twice, first ITALIC then NO_ITALIC. In "<s%>" the number written in the tag
	 * fills the "%" of "+%", so "<s4>" means "+4".
	 */
	private ScrollArea tagsArea() throws Exception {
		return Shown.configured(folder.getRoot(), "VALIGN_MODE = List",
				"DEFINE_COLOR \"<red>\" \"Red\"",
				"DEFINE_STYLE \"<b>\" \"BOLD\"",
				"DEFINE_STYLE \"</b>\" \"NO_BOLD\"",
				"DEFINE_STYLE \"<u>\" \"UNDERLINE\"",
				"DEFINE_STYLE \"</u>\" \"NO_UNDERLINE\"",
				"DEFINE_STYLE \"<i>\" \"ITALIC\"",
				"DEFINE_STYLE \"<i>\" \"NO_ITALIC\"",
				"DEFINE_STYLE \"</i>\" \"NO_ITALIC\"",
				"DEFINE_STYLE \"<p>\" \"PLAIN\"",
				"DEFINE_STYLE \"<d>\" \"default\"",
				"DEFINE_STYLE \"<r>\" \"restore\"",
				"DEFINE_FONT \"<mono>\" \"Monospaced\"",
				"DEFINE_FONT \"</mono>\" \"default\"",
				"DEFINE_SIZE \"<big>\" \"+4\"",
				"DEFINE_SIZE \"<small>\" \"-4\"",
				"DEFINE_SIZE \"<s%>\" \"+%\"",
				"DEFINE_SIZE \"<normal>\" \"default\"");
	}

	/**
	 * Renders each string alone and requires identical pixels.
	 */
	private void assertSame(ScrollArea area, String a, String b) throws Exception {
		assertTrue(a + " / " + b, Shown.same(Shown.drawn(area, a), Shown.drawn(area, b)));
	}

	private void assertDiffer(ScrollArea area, String a, String b) throws Exception {
		assertFalse(a + " / " + b, Shown.same(Shown.drawn(area, a), Shown.drawn(area, b)));
	}

	@Test
	public void tagsChangeTheTextAfterThemAndClosingTagsEndTheirStyle() throws Exception {
		ScrollArea area = tagsArea();
		// After "</b>" the text looks the same as after "<p>", so the closing tag ends bold;
		// without tags the line differs.
		assertSame(area, "a <b>bold</b> after", "a <b>bold</b> <p>after");
		assertDiffer(area, "a <b>bold</b> after", "a bold after");
		assertSame(area, "a <u>under</u> after", "a <u>under</u> <p>after");
		assertDiffer(area, "a <u>under</u> after", "a under after");
		BufferedImage red = Shown.drawn(area, "<red>word");
		assertTrue(Shown.count(red, Color.red) > 0);
		// Turning the red pixels black gives the untagged line exactly, so the colour tag changes
		// nothing but the colour.
		assertTrue(Shown.same(Shown.recolored(red, Color.red, Color.black), Shown.drawn(area, "word")));
	}

	@Test
	public void styleFontAndSizeRules() throws Exception {
		ScrollArea area = tagsArea();
		// one tag defined both ways toggles
		assertSame(area, "<i>a<i> b", "<i>a</i> b");
		assertDiffer(area, "<i>a<i> b", "a b");
		// restore undoes the newest style, default and plain reset them all
		assertSame(area, "<b><u>a<r> b", "<b><u>a</u> b");
		assertSame(area, "<b><u>a<d> b", "<b><u>a</u></b> b");
		assertSame(area, "<b><u>a<p> b", "<b><u>a</u></b> b");
		assertDiffer(area, "<mono>word", "word");
		// "</mono>" returns to the default font, so the b after it differs from mono text.
		assertDiffer(area, "<mono>a</mono> b", "<mono>a b");
		assertDiffer(area, "<big>word", "word");
		assertSame(area, "<big>word", "<s4>word");
		// "+4" then "<normal>" draws the same as "+4" then "-4", both back at the default size.
		assertSame(area, "<big>a<normal> b", "<big>a<small> b");
	}

	@Test
	public void picturesAreDrawnInsideTheLine() throws Exception {
		File green = Shown.gif(folder.newFile("green.gif"), 10, 10, GREEN);
		File blue = Shown.gif(folder.newFile("blue.gif"), 12, 12, BLUE);
		ScrollArea area = Shown.configured(folder.getRoot(), "NEW_PICTURE = " + green.getPath(), "NEW_PICTURE = " + blue.getPath(),
				"DEFINE_IMAGE \"<p>\" \"0\"", "DEFINE_IMAGE \"<n%>\" \"%\"");
		// "<p>" gives picture 0, green, and "<n1>" picture 1, blue.
		BufferedImage drawn = Shown.drawn(area, "a <p> b <n1> c");
		// 10 by 10 gives 100 green pixels and 12 by 12 gives 144 blue ones, each picture drawn
		// once at full size.
		assertEquals(100, Shown.count(drawn, GREEN));
		assertEquals(144, Shown.count(drawn, BLUE));
		// a number past the pictures is text
		drawn = Shown.drawn(area, "<n2>");
		assertEquals(0, Shown.count(drawn, BLUE) + Shown.count(drawn, GREEN));
		assertTrue(Shown.count(drawn, Color.black) > 0);
	}

	/**
	 * Samples just inside the top left and bottom right corners and the centre.
	 */
	private void assertBackground(ScrollArea area, Color corner, Color centre) throws Exception {
		BufferedImage drawn = Shown.capture(area.getTextScroll());
		assertEquals(corner.getRGB(), drawn.getRGB(3, 3));
		assertEquals(corner.getRGB(), drawn.getRGB(drawn.getWidth() - 4, drawn.getHeight() - 4));
		assertEquals(centre.getRGB(), drawn.getRGB(drawn.getWidth() / 2, drawn.getHeight() / 2));
	}

	@Test
	public void backgroundsAreShownCentredTiledAndStretched() throws Exception {
		File still = Shown.gif(folder.newFile("still.gif"), 20, 20, GREEN);
		File animated = Shown.gif(folder.newFile("animated.gif"), 20, 20, BLUE, BLUE);
		ScrollArea area = Shown.configured(folder.getRoot(), "NEW_BACKGROUND = " + still.getPath(), "NEW_BACKGROUND = " + animated.getPath(),
				"STARTUP_IMAGE = 0", "DISPLAY_FLAG = Center", "STRETCH_MODE = Fast");
		assertEquals(2, area.getNoBackgrounds());
		assertEquals(0, area.getBackgroundNumber());
		assertBackground(area, Color.white, GREEN);
		// Centred and unscaled, the 20 by 20 background gives exactly 400 green pixels, with white
		// corners.
		assertEquals(400, Shown.count(Shown.capture(area.getTextScroll()), GREEN));
		assertEquals(20, area.getBackgroundImage().getWidth(null));
		area.setDisplayFlag(TextScroll.IMAGE_TILE);
		assertEquals(TextScroll.IMAGE_TILE, area.getDisplayFlag());
		// Tiling repeats the image, so the corners are green too.
		assertBackground(area, GREEN, GREEN);
		area.changeImage(1);
		assertEquals(1, area.getBackgroundNumber());
		assertBackground(area, BLUE, BLUE);
		area.setDisplayFlag(TextScroll.IMAGE_STRETCH);
		area.setStretchMode(Image.SCALE_SMOOTH);
		assertEquals(1, area.getStretchMode());
		assertBackground(area, BLUE, BLUE);
		assertEquals(20, area.getBackgroundImageAt(0).getWidth(null));
		// Index 2 is past the two backgrounds and gives null.
		assertNull(area.getBackgroundImageAt(2));
		// -1 means no background, leaving white.
		area.changeImage(-1);
		assertBackground(area, Color.white, Color.white);
	}

	@Test
	public void imagesOfSeveralFramesAreOfType2() throws Exception {
		ScrollArea area = new ScrollArea();
		String still = Shown.gif(folder.newFile("still.gif"), 4, 4, GREEN).toURI().toString();
		String animated = Shown.gif(folder.newFile("animated.gif"), 4, 4, GREEN, BLUE).toURI().toString();
		ImageCache cache = new ImageCache(animated, area);
		// Type stays 0 until getImage loads; the width is known at once because readImage waits
		// for the load.
		assertEquals(0, cache.getType());
		assertEquals(4, cache.getImage().getWidth(null));
		assertEquals(2, cache.getType());
		cache = new ImageCache(still, area);
		cache.getImage();
		assertEquals(1, cache.getType());
		// A null name gives null instead of an image.
		assertNull(ImageCache.readImage((String) null, area));
	}

	@Test
	public void theFontIsHeldWithinItsSizesAndColoursAreDrawn() throws Exception {
		ScrollArea area = new ScrollArea();
		Shown.show(area);
		final Vector fonts = new Vector();
		area.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("textFont")) {
					fonts.addElement(e.getNewValue());
				}
			}
		});
		// The font size is held between 8 and 20: 40 becomes 20 and 2 becomes 8. Each change fires
		// one textFont event, the first carrying size 20.
		area.setMinFontSize(8);
		area.setMaxFontSize(20);
		area.setTextFont(new Font("Dialog", Font.PLAIN, 40));
		assertEquals(20, area.getTextFont().getSize());
		area.setTextFont(new Font("Dialog", Font.PLAIN, 2));
		assertEquals(8, area.getTextFont().getSize());
		assertEquals(2, fonts.size());
		assertEquals(20, ((Font) fonts.elementAt(0)).getSize());

		Color back = new Color(10, 20, 30), text = new Color(200, 100, 0), link = new Color(0, 200, 200);
		// The table order is background, text, highlight, link, as the counts of back, text and
		// link below show.
		area.setColorTable(new Color[] { back, text, Color.red, link });
		BufferedImage drawn = Shown.drawn(area, "text www.example.com");
		assertTrue(Shown.count(drawn, back) > 1000);
		assertTrue(Shown.count(drawn, text) > 0);
		assertTrue(Shown.count(drawn, link) > 0);
		area.setTextColor(GREEN);
		area.setBackgroundColor(Color.yellow);
		area.setLinkColor(BLUE);
		drawn = Shown.capture(area.getTextScroll());
		// After the three setters none of the table's colours remain anywhere in the capture.
		assertEquals(0, Shown.count(drawn, back) + Shown.count(drawn, text) + Shown.count(drawn, link));
		assertTrue(Shown.count(drawn, GREEN) > 0);
		assertTrue(Shown.count(drawn, BLUE) > 0);
		assertTrue(Shown.count(drawn, Color.yellow) > 1000);
	}
}
