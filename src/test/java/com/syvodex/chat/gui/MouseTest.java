/*
 * Drives a shown ScrollArea with mouse events dispatched on the event thread and checks three
 * reactions. A second left click fires an action event. A button-1 press selects the line under
 * the pointer only while selection is allowed. A click without button 1 opens a
 * ConfigurationDialog whose choices change the area. Each test builds its area through Shown from
 * a written configuration file, collects events in the heard vector, and leaves tearDown to
 * dispose the frames Shown opened.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MouseTest {

	/**
	 * The exact RGB counted in captures as the selection highlight: the count is zero with nothing
	 * selected and positive once a line is.
	 */
	private static final Color SELECTED = new Color(0, 0, 128);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty vector.
	 */
	private Vector heard = new Vector();

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	@Test
	public void aLeftDoubleClickIsAnAction() throws Exception {
		ScrollArea area = Shown.configured(folder.getRoot(), "WORD_WRAP = true");
		area.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				heard.addElement(e);
			}
		});
		// A click count of 1 fires nothing; only the event with click count 2 is reported as one
		// action.
		Shown.mouse(area.getTextScroll(), MouseEvent.MOUSE_CLICKED, 20, 20, InputEvent.BUTTON1_MASK, 1);
		assertEquals(0, heard.size());
		Shown.mouse(area.getTextScroll(), MouseEvent.MOUSE_CLICKED, 20, 20, InputEvent.BUTTON1_MASK, 2);
		assertEquals(1, heard.size());
		ActionEvent e = (ActionEvent) heard.elementAt(0);
		assertEquals("left double-click", e.getActionCommand());
		assertSame(area, e.getSource());
	}

	private void press(ScrollArea area, int line) throws Exception {
		TextScroll text = area.getTextScroll();
		int height = text.getFontMetrics(text.getFont()).getHeight();
		Shown.mouse(text, MouseEvent.MOUSE_PRESSED, 30, 5 + height * line + height / 2, InputEvent.BUTTON1_MASK, 1);
	}

	@Test
	public void aPressSelectsTheLineUnderThePointerWhenSelectionIsAllowed() throws Exception {
		ScrollArea area = Shown.configured(folder.getRoot(), "SELECT_FLAG = SELECT_ALLOW", "VALIGN_MODE = List");
		area.addScrollAreaListener(new ScrollAreaListener() {
			public void selectedItemChanged(ScrollAreaEvent e) {
				heard.addElement(e);
			}
		});
		area.addString("first");
		area.addString("second");
		area.addString("third");
		assertEquals(0, Shown.count(Shown.capture(area.getTextScroll()), SELECTED));
		press(area, 1);
		assertEquals(1, area.getSelectedIndex());
		assertEquals("second", area.getSelectedItem());
		assertEquals(1, heard.size());
		assertSame(area, ((ScrollAreaEvent) heard.elementAt(0)).getSource());
		assertTrue(Shown.count(Shown.capture(area.getTextScroll()), SELECTED) > 0);
		// Selecting from code also notifies the listener, which is why heard grows to two.
		area.setSelectedIndex(2);
		assertEquals("third", area.getSelectedItem());
		assertEquals(2, heard.size());

		// With SELECT_NONE the press is ignored, so the selection stays at index 2 and no
		// highlight is drawn.
		area.setSelectFlag(TextScroll.SELECT_NONE);
		press(area, 0);
		assertEquals(2, area.getSelectedIndex());
		assertEquals(0, Shown.count(Shown.capture(area.getTextScroll()), SELECTED));
	}

	/**
	 * Returns null when no such dialog is showing, which the last assertion relies on.
	 */
	private ConfigurationDialog openDialog() {
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof ConfigurationDialog && windows[i].isShowing()) {
				return (ConfigurationDialog) windows[i];
			}
		}
		return null;
	}

	/**
	 * Depth-first and in component order; the test depends on size, background and display coming
	 * first, second and third.
	 */
	private void choices(Container c, Vector found) {
		Component[] children = c.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Choice) {
				found.addElement(children[i]);
			} else if (children[i] instanceof Container) {
				choices((Container) children[i], found);
			}
		}
	}

	/**
	 * Choice.select alone notifies no listeners, so the item event is sent as a user pick would
	 * send it.
	 */
	private void pick(Choice choice, String item) {
		choice.select(item);
		choice.dispatchEvent(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
	}

	@Test
	public void aClickWithoutButton1OpensTheConfigurationDialog() throws Exception {
		File image = Shown.gif(folder.newFile("a.gif"), 8, 8, Color.red);
		// The two background entries and STARTUP_IMAGE = 0 give a background choice of three items
		// with index 1 selected. Picking index 2 yields background number 1, so the choice index
		// runs one ahead of the number.
		ScrollArea area = Shown.configured(folder.getRoot(), "NEW_BACKGROUND = " + image.getPath(), "NEW_BACKGROUND = " + image.getPath(),
				"STARTUP_IMAGE = 0", "FONT = \"Dialog\", PLAIN, 12");
		Shown.mouse(area.getTextScroll(), MouseEvent.MOUSE_CLICKED, 20, 20, InputEvent.BUTTON3_MASK, 1);
		ConfigurationDialog dialog = openDialog();
		Vector found = new Vector();
		choices(dialog, found);
		Choice size = (Choice) found.elementAt(0), background = (Choice) found.elementAt(1);
		Choice display = (Choice) found.elementAt(2);
		assertEquals("12", size.getSelectedItem());
		assertEquals(1, background.getSelectedIndex());
		assertEquals(3, background.getItemCount());
		pick(background, background.getItem(2));
		pick(display, TextScroll.TILE);
		pick(size, "16");
		assertEquals(1, area.getBackgroundNumber());
		assertEquals(TextScroll.IMAGE_TILE, area.getDisplayFlag());
		assertEquals(16, area.getTextFont().getSize());
		// Closing the window must dispose the dialog, not just hide it.
		dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
		assertFalse(dialog.isDisplayable());

		area.setConfigurable(false);
		Shown.mouse(area.getTextScroll(), MouseEvent.MOUSE_CLICKED, 20, 20, InputEvent.BUTTON3_MASK, 1);
		assertEquals(null, openDialog());
	}
}
