/*
 * An event that carries only its source; its AWT event id is always 0.
 */
package com.syvodex.chat.gui;

import java.awt.AWTEvent;

public class ScrollAreaEvent extends AWTEvent {
    
    public ScrollAreaEvent(Object source) {
        super(source,0);
    }
}
