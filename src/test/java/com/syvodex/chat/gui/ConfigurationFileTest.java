/*
 * Checks reading of configuration files: keys read from a plain path and from a file URL, a bad
 * line, and a file that cannot be opened. Each case builds a new shown ScrollArea and calls
 * setConfigurationFile, then compares the getters and the drawn colours with what the file set.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigurationFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	/**
	 * Writes the lines to a file of that name in the temporary folder and returns it.
	 */
	private File conf(String name, String... lines) throws Exception {
		return Shown.write(new File(folder.getRoot(), name), lines);
	}

	@Test
	public void keysAreReadFromAPathAndFromAFileUrl() throws Exception {
		File file = conf("keys.conf",
				"# keys",
				"FONT = \"Monospaced\", BOLD, 15",
				"MIN_FONTSIZE = 8",
				"MAX_FONTSIZE = 30",
				"backgroundColor = 0,128,0",
				"textColor = Yellow",
				"highlightColor = Red",
				"linkColor = 1, 2, 3",
				"SELECT_FLAG = SELECT_ALLOW",
				"WORD_WRAP = false",
				"VALIGN_MODE = List",
				"DISPLAY_FLAG = Stretch",
				"STRETCH_MODE = Smooth",
				"MUTE = true");
		// The same file is read twice, once by path and once as a file: URL; getConfigurationFile
		// gives back whichever name was used.
		String[] names = { file.getPath(), file.toURI().toURL().toString() };
		for (int i = 0; i < names.length; i++) {
			ScrollArea area = new ScrollArea();
			Shown.show(area);
			area.setConfigurationFile(names[i]);
			assertEquals(names[i], area.getConfigurationFile());
			// Colours are given either by name or as r,g,b, and the enum-like keys by words such
			// as Stretch or Smooth.
			assertEquals(new Font("Monospaced", Font.BOLD, 15), area.getTextFont());
			assertEquals(8, area.getMinFontSize());
			assertEquals(30, area.getMaxFontSize());
			assertEquals(new Color(0, 128, 0), area.getBackgroundColor());
			assertEquals(Color.yellow, area.getTextColor());
			assertEquals(Color.red, area.getHighlightColor());
			assertEquals(new Color(1, 2, 3), area.getLinkColor());
			assertEquals(TextScroll.SELECT_ALLOW, area.getSelectFlag());
			assertFalse(area.getWordWrap());
			assertEquals(TextScroll.VALIGN_LIST, area.getValignMode());
			assertEquals(TextScroll.IMAGE_STRETCH, area.getDisplayFlag());
			// STRETCH_MODE = Smooth reads back as 1.
			assertEquals(1, area.getStretchMode());
			assertTrue(area.getMute());
			area.addString("drawn");
			assertTrue(Shown.count(Shown.capture(area.getTextScroll()), Color.yellow) > 0);
		}
	}

	@Test
	public void aBadLineAddsTheErrorLineAndLeavesNoConfigurationFile() throws Exception {
		String name = conf("bad.conf", "WORD_WRAP = false", "textColor = 300,0,0").getPath();
		ScrollArea area = new ScrollArea();
		Shown.show(area);
		area.setConfigurationFile(name);
		// The error message is added as the first line, and the file name is replaced by "no
		// configuration file".
		assertEquals("An error occured while reading " + name + " at line 2. Loading default settings.",
				area.getItem(0));
		assertEquals("no configuration file", area.getConfigurationFile());
	}

	@Test
	public void aFileThatCantBeOpenedIsOnlyReported() throws Exception {
		final String name = new File(folder.getRoot(), "missing.conf").getPath();
		final ScrollArea area = new ScrollArea();
		Shown.show(area);
		String out = Shown.stdout(new Shown.Callable() {
			public void call() {
				area.setConfigurationFile(name);
			}
		});
		// A file that can't be opened is only printed to standard output: no line is added and
		// defaults stay, white background and black text.
		assertTrue(out, out.startsWith("readConfiguration (" + name + ") error: "));
		assertEquals(0, area.getItemCount());
		assertEquals(Color.white, area.getBackgroundColor());
		area.addString("still taken");
		assertEquals("still taken", area.getItem(0));
		assertTrue(Shown.count(Shown.capture(area.getTextScroll()), Color.black) > 0);
	}
}
