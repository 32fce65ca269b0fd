/*
 * A serializable holder of a text run's color, style, font, size and character count, with fixed
 * starting values.
 */
package com.syvodex.chat.gui;

class SpaceAttributes implements java.io.Serializable {
	public short colorIndex = -100;
	public byte style = 0;
	public short fontIndex = -100;
	public short size = 250;
	public int characters = 0;
	
	public SpaceAttributes() {}
}
