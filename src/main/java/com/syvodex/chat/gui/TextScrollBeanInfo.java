/*
 * Describes five bound properties of TextScroll to JavaBeans introspection, so builder tools show
 * exactly this set. The select flag also gets its own editor.
 */
package com.syvodex.chat.gui;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class TextScrollBeanInfo extends SimpleBeanInfo
{
	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Each descriptor finds TextScroll's getter and setter from the property name, for
			// example getTextFont and setTextFont, and throws if either is missing.
			PropertyDescriptor textFontProp = new PropertyDescriptor("textFont", TextScroll.class);
			textFontProp.setBound (true);

			PropertyDescriptor configFileProp = new PropertyDescriptor("configurationFile", TextScroll.class);
			configFileProp.setBound (true);

			PropertyDescriptor wordWrapProp = new PropertyDescriptor("wordWrap", TextScroll.class);
			wordWrapProp.setBound (true);

			PropertyDescriptor selectFlagProp = new PropertyDescriptor("selectFlag", TextScroll.class);
			selectFlagProp.setBound (true);
			// The select flag is an int, so this editor shows its two labels in place of a raw
			// number.
			selectFlagProp.setPropertyEditorClass (TextScrollSelectFlagPropertyEditor.class);

			PropertyDescriptor configurableProp = new PropertyDescriptor("configurable", TextScroll.class);
			configurableProp.setBound (true);

			PropertyDescriptor rv[] = {textFontProp, configFileProp, wordWrapProp, selectFlagProp, configurableProp};
			return rv;
		}
		catch(Exception e)
		{
			// If any accessor is missing, returning null makes the Introspector fall back to plain
			// reflection over TextScroll.
			return null;
		}
	}
}
