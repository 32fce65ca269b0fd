/*
 * Checks the JavaBeans side of ScrollArea and TextScroll: that introspection reports five
 * properties as bound and that selectFlag has an editor mapping between text and 0 or 1, and that
 * a ScrollArea survives Java serialization with its lines, configuration file name and drawn
 * picture. Shown.configured builds an area from configuration lines written to test.conf in the
 * folder.
 */
package com.syvodex.chat.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BeansTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void tearDown() {
		Shown.disposeAll();
	}

	/**
	 * Indexes the introspected properties by name; a name that is missing gives null and the cast
	 * call throws, which fails the test as well.
	 */
	private void assertBoundProperties(Class beanClass) throws Exception {
		BeanInfo info = Introspector.getBeanInfo(beanClass);
		PropertyDescriptor[] all = info.getPropertyDescriptors();
		Hashtable byName = new Hashtable();
		for (int i = 0; i < all.length; i++) {
			byName.put(all[i].getName(), all[i]);
		}
		String[] names = { "textFont", "configurationFile", "wordWrap", "selectFlag", "configurable" };
		for (int i = 0; i < names.length; i++) {
			assertTrue(names[i], ((PropertyDescriptor) byName.get(names[i])).isBound());
		}
		PropertyEditor editor = (PropertyEditor) ((PropertyDescriptor) byName.get("selectFlag"))
				.getPropertyEditorClass().newInstance();
		// The editor maps "Allow Selection" to 1 and "No Selection" to 0, in both directions.
		editor.setAsText("Allow Selection");
		assertEquals(Integer.valueOf(1), editor.getValue());
		editor.setValue(Integer.valueOf(0));
		assertEquals("No Selection", editor.getAsText());
		editor.setValue(Integer.valueOf(1));
		assertEquals("Allow Selection", editor.getAsText());
	}

	@Test
	public void builderToolsSeeTheFiveBoundPropertiesAndTheSelectFlagEditor() throws Exception {
		assertBoundProperties(ScrollArea.class);
		assertBoundProperties(TextScroll.class);
	}

	@Test
	public void anAreaShowingTextIsWrittenAndReadBack() throws Exception {
		File picture = Shown.gif(folder.newFile("p.gif"), 10, 10, Color.green);
		ScrollArea area = Shown.configured(folder.getRoot(), "NEW_PICTURE = " + picture.getPath(),
				"DEFINE_IMAGE \"<p>\" \"0\"");
		area.addString("one <p>");
		area.addString("two");
		// Lets pending drawing finish before the area is written out.
		Shown.settle();

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(area);
		out.close();
		ScrollArea copy = (ScrollArea) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(2, copy.getItemCount());
		assertEquals("one <p>", copy.getItem(0));
		assertEquals("two", copy.getItem(1));
		assertEquals(new File(folder.getRoot(), "test.conf").getPath(), copy.getConfigurationFile());
		Shown.show(copy);
		// 100 green pixels is the whole 10 by 10 picture, so the copy draws the picture again
		// after being read back.
		assertEquals(100, Shown.count(Shown.capture(copy.getTextScroll()), Color.green));
	}
}
