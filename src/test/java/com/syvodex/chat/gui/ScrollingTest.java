/*
 * Checks that a ScrollArea adds a scrollbar only when its text no longer fits, and that moving one
 * shifts the drawing. It compares screen captures of the text scroll.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Test;

public class ScrollingTest {

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	/**
	 * Settles first so pending layout has added or removed bars. Returns null when no child bar
	 * has that orientation.
	 */
	private Scrollbar bar(ScrollArea area, int orientation) throws Exception {
		Shown.settle();
		Component[] children = area.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Scrollbar && ((Scrollbar) children[i]).getOrientation() == orientation) {
				return (Scrollbar) children[i];
			}
		}
		return null;
	}

	/**
	 * setValue does not notify listeners, so the area is handed the adjustment event directly, as
	 * a drag would send it.
	 */
	private void move(ScrollArea area, Scrollbar bar, int value) {
		bar.setValue(value);
		area.adjustmentValueChanged(new AdjustmentEvent(bar, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED,
				AdjustmentEvent.TRACK, value));
	}

	private Rectangle text(ScrollArea area) throws Exception {
		return Shown.bounds(Shown.capture(area.getTextScroll()), Color.black);
	}

	@Test
	public void barsAppearWhenTheTextNeedsThemAndMoveTheView() throws Exception {
		ScrollArea area = new ScrollArea();
		Shown.show(area);
		area.addString("first");
		area.addString("second");
		assertNull(bar(area, Scrollbar.VERTICAL));
		// Area: the newest line at the bottom
		int height = area.getTextScroll().getHeight();
		// In area mode the newest line sits low, so the text starts below half the height.
		assertTrue(text(area).y > height / 2);
		area.setValignMode(TextScroll.VALIGN_LIST);
		assertEquals(TextScroll.VALIGN_LIST, area.getValignMode());
		assertTrue(text(area).y < 20);
		area.setValignMode(TextScroll.VALIGN_AREA);

		for (int i = 0; i < 60; i++) {
			area.addString("line " + i);
		}
		Scrollbar vertical = bar(area, Scrollbar.VERTICAL);
		assertTrue(vertical != null);
		BufferedImage end = Shown.capture(area.getTextScroll());
		move(area, vertical, 0);
		assertFalse(Shown.same(end, Shown.capture(area.getTextScroll())));
		// Maximum minus visible amount is the last reachable value, and it matches the first
		// capture, so the view starts scrolled to the end.
		move(area, vertical, vertical.getMaximum() - vertical.getVisibleAmount());
		assertTrue(Shown.same(end, Shown.capture(area.getTextScroll())));

		assertNull(bar(area, Scrollbar.HORIZONTAL));
		StringBuffer wide = new StringBuffer();
		for (int i = 0; i < 40; i++) {
			wide.append("word").append(i).append(' ');
		}
		area.addString(wide.toString());
		// The 40 words wrap, so no horizontal bar is needed until wrapping is turned off.
		assertNull(bar(area, Scrollbar.HORIZONTAL));
		area.setWordWrap(false);
		assertFalse(area.getWordWrap());
		Scrollbar horizontal = bar(area, Scrollbar.HORIZONTAL);
		assertTrue(horizontal != null);
		BufferedImage left = Shown.capture(area.getTextScroll());
		move(area, horizontal, 100);
		assertFalse(Shown.same(left, Shown.capture(area.getTextScroll())));
	}
}
