/*
 * Edits the integer select flag as one of two labels, using the flag as an index into the label
 * array so tools can offer the labels as a choice list.
 */
package com.syvodex.chat.gui;

import java.beans.PropertyEditorSupport;

public class TextScrollSelectFlagPropertyEditor extends PropertyEditorSupport
{
	private static final String SELECT_FLAG_STR[] = { "No Selection", "Allow Selection" };

	private int selectFlag = 0;

	public void setValue (Object value)
	{
		selectFlag = ((Integer)value).intValue();
		this.firePropertyChange();
	}

	public Object getValue()
	{
		return new Integer (selectFlag);
	}

	public void setAsText (String value) throws IllegalArgumentException
	{
		// Text matching no label leaves the flag unchanged, yet a change event still fires.
		for (int i = 0; i < SELECT_FLAG_STR.length; i++)
		{
			if (SELECT_FLAG_STR[i].equals(value))
			{
				selectFlag = i;
				break;
			}
		}
		this.firePropertyChange();
	}

	public String getAsText()
	{
		// A flag of 1 returns "Allow Selection".
		return SELECT_FLAG_STR[selectFlag];
	}

	public String[] getTags()
	{
		return SELECT_FLAG_STR;
	}
}
