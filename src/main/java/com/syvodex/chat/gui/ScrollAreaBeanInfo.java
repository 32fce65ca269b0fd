package com.syvodex.chat.gui;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Exposes only these five properties to builder tools, and all of them are bound. The classes are
 * loaded on first use and cached in static fields.
 */
public class ScrollAreaBeanInfo extends SimpleBeanInfo {
	
    static Class scrollAreaClass;
    static Class scrollAreaSelectFlagPropertyEditorClass;
    
    
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
  	   PropertyDescriptor textFont = new PropertyDescriptor("textFont", (scrollAreaClass == null) ? (scrollAreaClass = loadClass("com.syvodex.chat.gui.ScrollArea")) : scrollAreaClass );
  	   textFont.setBound(true);
  	   PropertyDescriptor configurationFile = new PropertyDescriptor("configurationFile", (scrollAreaClass == null) ? (scrollAreaClass = loadClass("com.syvodex.chat.gui.ScrollArea")) : scrollAreaClass );
  	   configurationFile.setBound(true);
	   PropertyDescriptor wordWrap = new PropertyDescriptor("wordWrap", (scrollAreaClass == null) ? (scrollAreaClass = loadClass("com.syvodex.chat.gui.ScrollArea")) : scrollAreaClass );
	   wordWrap.setBound(true);
	   PropertyDescriptor selectFlag = new PropertyDescriptor("selectFlag", (scrollAreaClass == null) ? (scrollAreaClass = loadClass("com.syvodex.chat.gui.ScrollArea")) : scrollAreaClass );
	   selectFlag.setBound(true);
	   selectFlag.setPropertyEditorClass((scrollAreaSelectFlagPropertyEditorClass==null) ? (scrollAreaSelectFlagPropertyEditorClass=loadClass("com.syvodex.chat.gui.ScrollAreaSelectFlagPropertyEditor")) : scrollAreaSelectFlagPropertyEditorClass);
	   PropertyDescriptor configurable = new PropertyDescriptor("configurable", (scrollAreaClass == null) ? (scrollAreaClass = loadClass("com.syvodex.chat.gui.ScrollArea")) : scrollAreaClass );
	   configurable.setBound(true);
	   
	   
   	return new PropertyDescriptor[] 
   	       { 
		  textFont,
		  configurationFile,
		  wordWrap,
		  selectFlag,
		  configurable
		  };	
		}
		catch (Exception ex) {
			// no descriptors on failure
		}

		// A null result makes the Introspector fall back to reflection for the properties.
		return null;
	}
	
	/**
     * Loads a class by name.
     */
  static Class loadClass (String a) {
  	try {
		return Class.forName (a);
  	} catch (ClassNotFoundException ex) {
		throw new NoClassDefFoundError (ex.getMessage ());
  	}
  }

	
	
}
