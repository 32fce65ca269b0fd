/*
 * Describes ScrollArea to bean builder tools. The selectFlag property uses
 * ScrollAreaSelectFlagPropertyEditor, so builders show named choices instead of a bare integer. If
 * any descriptor cannot be built, for example because a getter or setter is missing, nothing is
 * returned.
 */
package com.syvodex.chat.gui;

import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Exposes only these five properties to builder tools, and all of them are bound.
 */
public class ScrollAreaBeanInfo extends SimpleBeanInfo {
	
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
  	   PropertyDescriptor textFont = new PropertyDescriptor("textFont", ScrollArea.class);
  	   textFont.setBound(true);
  	   PropertyDescriptor configurationFile = new PropertyDescriptor("configurationFile", ScrollArea.class);
  	   configurationFile.setBound(true);
	   PropertyDescriptor wordWrap = new PropertyDescriptor("wordWrap", ScrollArea.class);
	   wordWrap.setBound(true);
	   PropertyDescriptor selectFlag = new PropertyDescriptor("selectFlag", ScrollArea.class);
	   selectFlag.setBound(true);
	   selectFlag.setPropertyEditorClass(ScrollAreaSelectFlagPropertyEditor.class);
	   PropertyDescriptor configurable = new PropertyDescriptor("configurable", ScrollArea.class);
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

		// Returning null lets the Introspector fall back to plain reflection over ScrollArea.
		return null;
	}
	
	
	
}
