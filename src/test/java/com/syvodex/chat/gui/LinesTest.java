/*
 * Checks the lines a ScrollArea keeps: the maximum count and dropping the oldest, replacing and
 * deleting items, the selection following its line, and busy lines per user that setString updates
 * and setFinalString finishes. Selection events are collected in heard so that a test can count
 * them.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Vector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LinesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Every ScrollAreaEvent fired by the area made in shownArea.
	 */
	private Vector heard = new Vector();

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	private ScrollArea shownArea() throws Exception {
		ScrollArea area = new ScrollArea();
		area.addScrollAreaListener(new ScrollAreaListener() {
			public void selectedItemChanged(ScrollAreaEvent e) {
				heard.addElement(e);
			}
		});
		Shown.show(area);
		return area;
	}

	@Test
	public void linesAreShownAndTheOldestIsDroppedWithAndWithoutConfiguration() throws Exception {
		ScrollArea area = shownArea();
		// An empty area draws no black text.
		assertEquals(0, Shown.count(Shown.capture(area.getTextScroll()), Color.black));
		// The first pass runs with no configuration and the second after one was set, which also
		// clears the lines.
		for (int pass = 0; pass < 2; pass++) {
			area.setMaxNoLines(3);
			area.addString("one");
			assertTrue(Shown.count(Shown.capture(area.getTextScroll()), Color.black) > 0);
			area.add("two");
			area.addItem("three");
			area.addString("four");
			assertEquals(3, area.getMaxNoLines());
			// Four lines added by addString, add and addItem with a maximum of 3 keep "two" to
			// "four".
			assertEquals(3, area.getItemCount());
			assertEquals("two", area.getItem(0));
			assertEquals("four", area.getItem(2));
			// the configuration file clears the lines
			area.setConfigurationFile(Shown.write(new File(folder.getRoot(), pass + ".conf"), "WORD_WRAP = true").getPath());
			assertEquals(0, area.getItemCount());
		}
	}

	@Test
	public void aNewMaximumKeepsTheShownLinesTheirHeightsAndStatuses() throws Exception {
		ScrollArea area = shownArea();
		area.setString("joe is typing", "joe");
		area.addString("a");
		area.addString("b");
		Shown.capture(area.getTextScroll());
		// Three lines, the busy one, a and b, give this height; after the fourth, c, the height is
		// height / 3 * 4, for example 45 becoming 60.
		int height = area.getTextScroll().getNoLines();
		area.setMaxNoLines(10);
		area.addString("c");
		Shown.capture(area.getTextScroll());
		assertEquals(height / 3 * 4, area.getTextScroll().getNoLines());
		area.setFinalString("joe: hello", "joe");
		// The busy line is made final in place at index 0.
		assertEquals("joe: hello", area.getItem(0));
		// below the number of lines, the oldest are dropped
		area.setMaxNoLines(2);
		// Lowering the maximum to 2 drops the two oldest, "joe: hello" and "a", so the height
		// becomes height / 3 * 2.
		assertEquals(2, area.getItemCount());
		assertEquals("b", area.getItem(0));
		Shown.capture(area.getTextScroll());
		assertEquals(height / 3 * 2, area.getTextScroll().getNoLines());
	}

	@Test
	public void itemsAreReplacedAndDeletedAndTheSelectionFollowsItsLine() throws Exception {
		ScrollArea area = shownArea();
		area.addString("a");
		area.addString("b");
		area.addString("c");
		area.addString("d");
		area.setItemAt("B", 1);
		assertEquals("B", area.getItem(1));
		assertNull(area.getItem(4));
		area.setSelectedIndex(2);
		area.delItem(0);
		// Deleting a line above the selection moves it from 2 to 1 with the same line "c".
		assertEquals(1, area.getSelectedIndex());
		assertEquals("c", area.getSelectedItem());
		assertEquals(3, area.getItemCount());
		heard.removeAllElements();
		area.delItem(1);
		// Deleting the selected line clears the selection to -1 and fires one event.
		assertEquals(-1, area.getSelectedIndex());
		assertEquals(1, heard.size());
		assertEquals("d", area.getItem(1));
		area.setSelectedIndex(0);
		area.delAll();
		assertEquals(0, area.getItemCount());
		assertEquals(-1, area.getSelectedIndex());
	}

	@Test
	public void busyLinesAreUpdatedAndMadeFinal() throws Exception {
		ScrollArea area = shownArea();
		area.setString("ann /typing", "ann");
		// "ann /typing" adds no line.
		assertEquals(0, area.getItemCount());
		area.setString("joe is typing", "joe");
		area.setString("joe is still typing", "joe");
		area.setString("joe /x", "joe");
		assertEquals(1, area.getItemCount());
		// Later setString calls for joe replace his one busy line; "joe /x" is shown as "joe ".
		assertEquals("joe ", area.getItem(0));
		area.setFinalString("joe: hello", "joe");
		assertEquals(1, area.getItemCount());
		assertEquals("joe: hello", area.getItem(0));
		area.setFinalString("joe: again", "joe");
		// With no busy line left, a second setFinalString appends a new line.
		assertEquals(2, area.getItemCount());
		assertEquals("joe: again", area.getItem(1));
	}
}
