package com.syvodex.chat.gui;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Panel around a TextScroll, to which almost every method delegates. A scrollbar is in the layout
 * only while the content exceeds the visible area. Its enabled flag records whether it is
 * currently added, and repaintBar relies on that.
 */
public class ScrollArea extends Panel implements AdjustmentListener, Serializable {	


	private TextScroll outputArea;
	private Scrollbar verticalBar;
	private Scrollbar horizontalBar;
	private Applet applet = null;

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
	
	public ScrollArea() {
		// creating the output area and the scroll bars
		try {
      		// Created by class name through Beans.instantiate. If that fails, the exception is
      		// only printed and outputArea stays null, so the delegating methods then throw
      		// NullPointerException.
      		outputArea = (TextScroll)Beans.instantiate(getClass().getClassLoader(),"com.syvodex.chat.gui.TextScroll");
     		addScrollbar();
    	}catch (Exception e) {
   			e.printStackTrace();
   		}
	}
	
	
	private void addScrollbar() {

		verticalBar=new Scrollbar(Scrollbar.VERTICAL);
		verticalBar.addAdjustmentListener(this);
		// Both bars start disabled and outside the layout, which keeps the enabled flag consistent
		// with membership for repaintBar.
		verticalBar.setEnabled(false);
		verticalBar.setUnitIncrement(20);

		horizontalBar=new Scrollbar(Scrollbar.HORIZONTAL);
		horizontalBar.addAdjustmentListener(this);
		horizontalBar.setEnabled(false);
		horizontalBar.setUnitIncrement(20);
		
		// Gives the text area a reference back to this panel.
		outputArea.addScrollArea(this);
		
		setLayout(new BorderLayout());
		add("Center", outputArea);
	}


     /**
      * Listeners are registered on the text area itself, so its property events reach them
      * directly.
      */
     public void addPropertyChangeListener(PropertyChangeListener listener) {
    	outputArea.addPropertyChangeListener(listener);
     }

     public void removePropertyChangeListener(PropertyChangeListener listener) {
    	 outputArea.removePropertyChangeListener(listener);
     }
     
   public void setMinimumSize(Dimension dim) {
		outputArea.setMinimumSize(dim);
   }
   
   /**
    * Sets whether the output area is muted.
    */
    void setMute(boolean silence) {
    	outputArea.setMute(silence);
	}
	boolean getMute() {
		return outputArea.getMute();
	}
	
	/**
	 * Sets whether the text in the flow is word wrapped.
	 */
	public void setWordWrap(boolean wordWrap) {
		outputArea.setWordWrap(wordWrap);
	}
		
	public boolean getWordWrap() {
			return outputArea.getWordWrap();
	}
	
	/**
	 * This method sets the text font that is used for all texts in the component.
	 */
	public void setTextFont(Font f) {
		outputArea.setTextFont(f);
	}
	
	/**
	 * This method retrieves the text font that is used for the component.
	 */
	public Font getTextFont() {
			return outputArea.getTextFont();
	}
	
	/**
	 * This method is used to find the current minimum text size (reacheable).
	 */
	public int getMinFontSize() {
		return outputArea.getMinFontSize();
	}
	
	/**
	 * This method can be used for retrieving the largest font size that should
	 * be used to display information on the component.
	 */
	public int getMaxFontSize() {
		return outputArea.getMaxFontSize();
	}
	
	/**
	 * Assigns the minimum text size sthat can be used to represent text.
	 */
	public void setMinFontSize(int minSize) {
		outputArea.setMinFontSize(minSize);
	}
	/**
	 * Assigns the maximum text size sthat can be used to represent text.
	 */
	public void setMaxFontSize(int maxSize) {
		outputArea.setMaxFontSize(maxSize);
	}
	
	/**
	 * This method is used for setting whether the flow is selectable or not
	 * and if it is then in what way is the selection done.
	 */
	public void setSelectFlag(int selectFlag) { 
		outputArea.setSelectFlag(selectFlag);
	}
	
	/**
	 * This method is complementary to the <code>setSelectFlag</code>
	 * and can be used for determining the flags current state
	 */
	public int getSelectFlag() {
		return outputArea.getSelectFlag();
	}
	
	/**
	 * Sets whether the component is configurable.
	 */
	public void setConfigurable(boolean configurable) {
		outputArea.setConfigurable(configurable);
	}
	
	/**
	 * Returns whether the component is configurable.
	 */
	public boolean getConfigurable() {
		return outputArea.getConfigurable();
	}
	
	/**
	 * This method assigns a configuration file that holds the parameters of the 
	 * display of the text scroll area.
	 */
	public void setConfigurationFile(String configFile) {
		outputArea.setConfigurationFile(configFile);
	}
	
	/**
	 * This method is the accessing of the address of the current configuration file.
	 */
	public String getConfigurationFile() {
		return outputArea.getConfigurationFile();
	}
	
/**
 * This method is there for appending the specified string to the control.
 */	
	public void addString(String s) {
		outputArea.addString(s);			
	}
	
	/**
	 * Passes a string together with its ending markup to the control.
	 */
	public void setFinalString(String s, String append) {
		outputArea.setFinalString(s, append);
	}


 	/**
	 * This method is for output text and text markups.
	 */	
	public void setString(String s, String appendString) {
		outputArea.setString(s,appendString);
	}
	
	/**
	 * Assigns the maximum number of lines allowed for the flow.
	 */
	public void setMaxNoLines(int arg) {
		outputArea.setMaxNoLines(arg);
	}

	public int getMaxNoLines() {
		return outputArea.getMaxNoLines();
	}
	
	public TextScroll getTextScroll() {
		return outputArea;
	}

    public void setColorTable(Color[] pallete) {
    	outputArea.setColorTable(pallete);
    }
    
    public Color[] getColorTable() {
    	return outputArea.getColorTable();
    }

	public Color getBackgroundColor() {
				return outputArea.getBackgroundColor();
	}
	
	public Color getTextColor() {
			return outputArea.getTextColor();
	}
	
	public Color getHighlightColor() {
			return outputArea.getHighlightColor();
	}
	
	public Color getLinkColor() {
		return 	outputArea.getLinkColor();
	}
	
	public void setBackgroundColor(Color newColor) {
		outputArea.setBackgroundColor(newColor);
	}
	
	public void setTextColor(Color newColor) {
		outputArea.setTextColor(newColor);
	}

	
	public void setHighlightColor(Color newColor) {
		outputArea.setHighlightColor(newColor);
	}
	
	public void setLinkColor(Color newColor) {
		outputArea.setLinkColor(newColor);
	}
	
	/**
	 * Passes the applet on to the output area.
	 */
	public void setApplet(Applet app) {
		outputArea.setApplet(app);
	}
	
	public Applet getApplet() {
		return outputArea.getApplet();
	}
	
	/**
	 * Changes an image to the image that is specified by the handler.
	 */
	public void changeImage(int handle) {		
		outputArea.changeImage(handle);
	}
	
	/**
	 * Changes the image. The difference between this
	 * <code>changeImage</code> with the previous offered method is that in this method
	 * the display mode can also be given as a parameter.
	 */
	public void changeImage(int handle, int dispMode, int halign) {		
		outputArea.changeImage(handle,dispMode,halign);
	}
	
	/**
	 * This method sets the display rules flag that determines how the
	 * content of the flow is fillable on the display area.
	 */
	public void setDisplayFlag(int flag) { 
		outputArea.setDisplayFlag(flag);
	}
	
	public int getDisplayFlag() {
		return outputArea.getDisplayFlag();
	}
	
	/**
	 * Sets the stretch mode of the output area.
	 */
	public void setStretchMode(int mode) {
		outputArea.setStretchMode(mode);
	}
	
	public int getStretchMode() {
		return outputArea.getStretchMode();
	}
	
	/**
	 * This function returns the number of background images.
	 */
	public int getNoBackgrounds() {
		return outputArea.getNoBackgrounds();
	}
	
	/**
	 * This function returns the number of the current background image
	 * that is set for the background frame.
	 */
	public int getBackgroundNumber() {
		return outputArea.getBackgroundNumber();
	}

	
	/**
	 * Returns a reference to the currently loaded image that is being
	 * used in the component.
	 */
	public Image getBackgroundImage() {
		return outputArea.getBackgroundImage();
	}
	
	/**
	 * This method allows one to ask for an image index in 
	 * case there is one.
	 */
	public Image getBackgroundImageAt(int no) {
		return outputArea.getBackgroundImageAt(no);
	}	
	
	public void addActionListener(ActionListener a) {
		outputArea.addActionListener(a);
	}
	
	public void removeActionListener(ActionListener a) {
		outputArea.removeActionListener(a);
	}
	
	public void addScrollAreaListener(ScrollAreaListener a) {
		outputArea.addScrollAreaListener(a);
	}
	
	public void removeScrollAreaListener(ScrollAreaListener a) {
		outputArea.removeScrollAreaListener(a);
	}
	
	/**
	 * Mouse, focus and key listeners go on the text area, which fills the centre, rather than on
	 * this panel.
	 */
	public void addMouseListener(MouseListener a) {
		outputArea.addMouseListener(a);
	}
	
	public void removeMouseListener(MouseListener a) {
		outputArea.removeMouseListener(a);
	}
	
	
	public void addFocusListener(FocusListener a) {
		outputArea.addFocusListener(a);
	}
	
	public void addKeyListener(KeyListener a) {
		outputArea.addKeyListener(a);
	}
	
	
	public void removeFocusListener(FocusListener a) {
		outputArea.removeFocusListener(a);
	}
	
	public void removeKeyListener(KeyListener a) {
		outputArea.removeKeyListener(a);
	}
	
 	public int getSelectedIndex() {
		return outputArea.getSelectedIndex();
	}
	
	public void setSelectedIndex(int index) {
		outputArea.setSelectedIndex(index);
	}
	
	public String getSelectedItem() {
		return outputArea.getSelectedItem();
	}
	
	public String getItem(int i) {
		return outputArea.getItem(i);
	}
	
	public void delItem(int index) {
		outputArea.delItem(index);
	}
	
	public void delAll() {
		outputArea.delAll();
	}
	
	public int getItemCount() {
		return outputArea.getItemCount();
	}
	
	/**
	 * This method is for adding strings to the set of items in the list.
	 */
	public void add(String s) {
		// This overload of Container.add appends a text line; it does not add a component.
		this.addString(s);
	}
	
	public void addItem(String s) {
		this.addString(s);
	}
	
	
	
	public void setItemAt(String s, int index) {
        outputArea.setItemAt(s,index);
    }
	
	/**
	 * Child components are removed before the text area is destroyed.
	 */
	public void destroy() {
		removeAll();
    	outputArea.destroy();
	}
	
	/**
	 * Maps scrollbar positions to a text line or horizontal advance. Integer division truncates
	 * the result.
	 */
	public synchronized void adjustmentValueChanged(AdjustmentEvent evt) {
		
		if(evt.getSource()==verticalBar) {
			int lines, length, size, position;

			synchronized(this) {
				lines=outputArea.getNoLines();
				length=verticalBar.getMaximum();
				size=verticalBar.getVisibleAmount();
				position=verticalBar.getValue();
			}
			
			repaint();
			
			// valign mode 0 keeps the text at the bottom
			if (outputArea.getValignMode()==TextScroll.VALIGN_AREA) {
				// In mode 0 the current line is the bottom visible line, so the visible amount is
				// added to the bar value. With 100 lines, a maximum of 100, 20 visible and value
				// 30, the result is (30+20)*100/100 = 50. In the other modes it would be 30.
				outputArea.setCurrentLine((position+size)*lines/length);
			}
			else {
				outputArea.setCurrentLine(position*lines/length);
			}
		}
		if(evt.getSource()==horizontalBar) {
			int length, position;

			length=horizontalBar.getMaximum();
			position=horizontalBar.getValue();

			// repaintBar sets the maximum to getMaxWidth, so this normally maps position to
			// advance one to one. It rescales only if the width has changed since then.
			outputArea.setCurrentAdvance(position*outputArea.getMaxWidth()/length);
		}
	}
	
		public void setValignMode(int flag) {
			outputArea.setValignMode(flag);
		}
		
		public int getValignMode() {
			return outputArea.getValignMode();
		}	

	/**
	 * Shows or hides each bar as the content grows or shrinks, and calls validate after each add
	 * or remove so the layout reflects the change.
	 */
	public synchronized void repaintBar() {
						
		if(outputArea.getVisibleLines()>=outputArea.getNoLines()) {
			if(verticalBar.isEnabled()) {
				verticalBar.setEnabled(false);
				remove(verticalBar);
				validate();
			}
		}
		else {
			if(!verticalBar.isEnabled()) {
				verticalBar.setEnabled(true);
				add("East", verticalBar);
				validate();
			}
			int lines, visibleLines, cLine;

			synchronized(this) {
				lines = outputArea.getNoLines();
				visibleLines = outputArea.getVisibleLines();
				cLine = outputArea.getCurrentLine();
			}

			// A block click scrolls by one screen of lines.
			verticalBar.setBlockIncrement(visibleLines);

			if (outputArea.getValignMode() == TextScroll.VALIGN_AREA) {
				verticalBar.setMaximum(lines);
				verticalBar.setVisibleAmount(visibleLines);
				// This is the inverse of the mode 0 mapping in adjustmentValueChanged: a current
				// line of 50 with 20 visible lines gives a value of 30. For modes other than 0 and
				// 1, only the block increment is updated.
				verticalBar.setValue(cLine - visibleLines);
			}
			else if (outputArea.getValignMode() == TextScroll.VALIGN_LIST) {
				verticalBar.setMaximum(lines);
				verticalBar.setVisibleAmount(visibleLines);
				verticalBar.setValue(cLine);
			}
		}

		if(outputArea.getVisibleWidth()>=outputArea.getMaxWidth()) {
			if(horizontalBar.isEnabled()) {
				horizontalBar.setEnabled(false);
				remove(horizontalBar);
				validate();
			}
		}
		else {
			if(!horizontalBar.isEnabled()) {
				horizontalBar.setEnabled(true);
				add("South", horizontalBar);
				validate();
			}
			int width, visibleWidth, cAdv;

			synchronized(this) {
				width = outputArea.getMaxWidth();
				visibleWidth = outputArea.getVisibleWidth();
				cAdv = outputArea.getCurrentAdvance();
			}

			horizontalBar.setBlockIncrement(visibleWidth);
			horizontalBar.setMaximum(width);
			horizontalBar.setVisibleAmount(visibleWidth);
			horizontalBar.setValue(cAdv);			
		}
	}


 

}
