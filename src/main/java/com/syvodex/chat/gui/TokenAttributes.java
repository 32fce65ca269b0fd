/*
 * Holds one text token's characters and its display attributes: color index, style bits, font
 * index and size. Color, font and size start at SAME_* values, so an unset attribute differs from
 * an explicit default. Negative values for color and font are reserved markers.
 */
package com.syvodex.chat.gui;

class TokenAttributes implements java.io.Serializable
{
	public static final int DEFAULT_COLOR = -1;
	public static final int HIGHLIGHT_COLOR = -2;
	public static final int SAME_COLOR = -100;

	public static final byte SAME_STYLE = (byte)0;
	/**
	 * Style values from BOLD to INTERNET_LINK are single bits and can be OR-ed, for example BOLD |
	 * UNDERLINE = 5. SAME_STYLE is zero, with no bits set.
	 */
	public static final byte BOLD = (byte)(1 << 0);
	public static final byte ITALIC = (byte)(1 << 1);
	public static final byte UNDERLINE = (byte)(1 << 2);
	public static final byte PLAIN = (byte)(1 << 3);
	public static final byte DEFAULT_STYLE = (byte)(1 << 4);
	public static final byte INTERNET_LINK = (byte)(1 << 5);
	public static final byte RESTORE = (byte)-101;

	public static final short DEFAULT_FONT = -1;
	public static final short SAME_FONT = -100;

	public static final short DEFAULT_SIZE = 16384;
	public static final short SAME_SIZE = 250;

	public short colorIndex = SAME_COLOR;
	public byte style;
	public short fontIndex = SAME_FONT;
	public short size = SAME_SIZE;
	/**
	 * Stays null after construction until a caller assigns the characters.
	 */
	public char[] token;

	public TokenAttributes()
	{
		style = SAME_STYLE;
		token = null;
	}
}
