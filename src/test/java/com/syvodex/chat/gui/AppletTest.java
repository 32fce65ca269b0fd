/*
 * Checks the work a ScrollArea does through its hosting applet: link cursor, status text and
 * opening pages, and sound playback for emoticons. The AppletHost prints each request to standard
 * output, and the tests capture that output with Shown.stdout and look for the expected "status:",
 * "showDocument" and "play" lines. setUp gives every test a shown applet whose document base is
 * the temporary folder.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import browser.AppletHost;
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs that go through the applet that hosts the area, here the browser stand-in.
 */
public class AppletTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScrollArea area;

	@Before
	public void setUp() throws Exception {
		Applet applet = new Applet();
		applet.setStub(new AppletHost(folder.getRoot()));
		applet.setLayout(new BorderLayout());
		area = new ScrollArea();
		applet.add("Center", area);
		area.setApplet(applet);
		// The configuration file is written into the same folder the host is rooted at, so sound
		// URLs resolve there.
		area.setConfigurationFile(Shown.write(folder.newFile("test.conf"), "NO_DING_FILES = 8").getPath());
		Shown.show(applet);
	}

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	/**
	 * A left-button release with click count 1 on the text, returning what the host printed
	 * meanwhile.
	 */
	private String release(final int x, final int y) throws Exception {
		return Shown.stdout(new Shown.Callable() {
			public void call() throws Exception {
				Shown.mouse(area.getTextScroll(), MouseEvent.MOUSE_RELEASED, x, y, InputEvent.BUTTON1_MASK, 1);
			}
		});
	}

	@Test
	public void linksAreDrawnAndOpenedInANewWindow() throws Exception {
		String[][] links = {
				{ "see www.example.com now", "http://www.example.com", "Open url link at http://www.example.com" },
				{ "mail a.b@example.org", "mailto:a.b@example.org", "Send an e-mail to a.b@example.org" },
				{ "get ftp://example.net/f", "ftp://example.net/f", "Open url link at ftp://example.net/f" } };
		final TextScroll text = area.getTextScroll();
		for (int i = 0; i < links.length; i++) {
			// Links are drawn in blue, so the bounding box of blue pixels finds each link and its
			// centre is the point used.
			Rectangle link = Shown.bounds(Shown.drawn(area, links[i][0]), Color.blue);
			final int x = link.x + link.width / 2, y = link.y + link.height / 2;
			String out = Shown.stdout(new Shown.Callable() {
				public void call() throws Exception {
					Shown.mouse(text, MouseEvent.MOUSE_MOVED, x, y, 0, 0);
				}
			});
			assertEquals(Cursor.HAND_CURSOR, text.getCursor().getType());
			assertTrue(out, out.contains("status: " + links[i][2]));
			assertTrue(release(x, y).contains("showDocument " + links[i][1] + " _blank"));
			// the first word is no link
			Shown.mouse(text, MouseEvent.MOUSE_MOVED, 8, y, 0, 0);
			assertEquals(Cursor.DEFAULT_CURSOR, text.getCursor().getType());
			assertFalse(release(8, y).contains("showDocument"));
		}
	}

	/**
	 * Starts a busy line for joe first, so that setFinalString finishes an existing line; only the
	 * finishing call's output is returned.
	 */
	private String finish(final String line) throws Exception {
		area.setString("joe is typing", "joe");
		return Shown.stdout(new Shown.Callable() {
			public void call() {
				area.setFinalString(line, "joe");
			}
		});
	}

	@Test
	public void finishingABusyLinePlaysItsEmoticons() throws Exception {
		// Sound URLs are expected to start with the folder's URL, the applet's base.
		String base = folder.getRoot().toURI().toURL().toString();
		String out = finish("joe :) and :( but ;P");
		assertTrue(out, out.contains("play " + base + "ding0.au"));
		assertTrue(out, out.contains("play " + base + "ding2.au"));
		assertTrue(out, out.contains("play " + base + "ding5.au"));
		// Three emoticons play ding0, ding2 and ding5 and nothing plays ding1; once muted,
		// finishing a line plays nothing.
		assertFalse(out, out.contains("ding1.au"));
		area.setMute(true);
		assertFalse(finish("joe :)").contains("play"));
	}
}
