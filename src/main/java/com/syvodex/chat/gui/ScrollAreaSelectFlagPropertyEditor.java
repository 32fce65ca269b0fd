/*
 * Maps the integer select flag to two labels for builder tools: 0 means "No Selection" and 1 means
 * "Allow Selection".
 */
package com.syvodex.chat.gui;

import java.beans.PropertyEditorSupport;

public class ScrollAreaSelectFlagPropertyEditor extends PropertyEditorSupport {
	
	private static final String[] SELECT_FLAG_STR = { "No Selection", "Allow Selection" }; 
	private int selectFlag = 0;
	
	public void setValue(Object e) {
		this.selectFlag = ((Integer)e).intValue(); 	
		firePropertyChange();
	}
	
	
	public Object getValue() {
		return new Integer(selectFlag);
	}
	
	/**
	 * Text matching neither label leaves the flag unchanged, but a change event is still fired.
	 */
	public void setAsText(String text) throws IllegalArgumentException {
		for(int i=0;i<SELECT_FLAG_STR.length;i++) {
			if(SELECT_FLAG_STR[i].equals(text)) {
				selectFlag = i;
			 	break;
			 }
		}
		firePropertyChange();
	 	return;
	}
	
	public String getAsText() {
		// selectFlag must be 0 or 1 here, since it indexes the label array.
		return SELECT_FLAG_STR[selectFlag];
	} 
	
	public String[] getTags() {
		return SELECT_FLAG_STR;
	}
}
