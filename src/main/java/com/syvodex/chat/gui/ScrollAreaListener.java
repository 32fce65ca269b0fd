/*
 * Callback for selection changes; ScrollArea forwards registrations to its TextScroll.
 */
package com.syvodex.chat.gui;

import java.util.EventListener;

public interface ScrollAreaListener extends EventListener {
	
	public void selectedItemChanged(ScrollAreaEvent arg);
}
