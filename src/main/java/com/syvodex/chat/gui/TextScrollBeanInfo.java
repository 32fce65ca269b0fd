package com.syvodex.chat.gui;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes TextScroll's bean properties, all bound.
 */
public class TextScrollBeanInfo extends SimpleBeanInfo
{
    /**
     * Resolved on first use, then reused.
     */
    static Class textScrollClass;
	static Class selectFlagPropertyEditorClass;

	public PropertyDescriptor[] getPropertyDescriptors()
	{
		try
		{
			// Throws IntrospectionException if TextScroll lacks this property's accessors; the
			// catch then returns null, so the Introspector falls back to reflection.
			PropertyDescriptor textFontProp = new PropertyDescriptor("textFont", (textScrollClass == null)?(textScrollClass = classForName("com.syvodex.chat.gui.TextScroll")) : textScrollClass);
			textFontProp.setBound (true);

			PropertyDescriptor configFileProp = new PropertyDescriptor("configurationFile", (textScrollClass == null)?(textScrollClass = classForName("com.syvodex.chat.gui.TextScroll")):textScrollClass);
			configFileProp.setBound (true);

			PropertyDescriptor wordWrapProp = new PropertyDescriptor("wordWrap", (textScrollClass == null)?(textScrollClass = classForName("com.syvodex.chat.gui.TextScroll")):textScrollClass);
			wordWrapProp.setBound (true);

			PropertyDescriptor selectFlagProp = new PropertyDescriptor("selectFlag", (textScrollClass == null)?(textScrollClass = classForName("com.syvodex.chat.gui.TextScroll")):textScrollClass);
			selectFlagProp.setBound (true);
			selectFlagProp.setPropertyEditorClass ((selectFlagPropertyEditorClass == null)?(selectFlagPropertyEditorClass = classForName("com.syvodex.chat.gui.TextScrollSelectFlagPropertyEditor")):selectFlagPropertyEditorClass);

			PropertyDescriptor configurableProp = new PropertyDescriptor("configurable", (textScrollClass == null)?(textScrollClass = classForName("com.syvodex.chat.gui.TextScroll")):textScrollClass);
			configurableProp.setBound (true);

			PropertyDescriptor rv[] = {textFontProp, configFileProp, wordWrapProp, selectFlagProp, configurableProp};
			return rv;
		}
		catch(Exception e)
		{
			return null;
		}
	}

	/**
	 * ClassNotFoundException becomes an Error, which catch(Exception) does not trap, so a missing
	 * class propagates instead of yielding null.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName (className);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError (e.getMessage());
		}
	}
}
