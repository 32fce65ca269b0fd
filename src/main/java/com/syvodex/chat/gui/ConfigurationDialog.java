/*
 * Builds a settings window for a TextScroll whose controls start from the scroll's current font
 * size, background, display flag, stretch mode, word wrap and mute. Every control reports to the
 * single itemStateChanged, which writes the change straight back to the TextScroll, so there is no
 * apply or cancel step. Closing the window and pressing Close both go through close, which leaves
 * disposal to the TextScroll. The preview panel follows the background choice.
 */
package com.syvodex.chat.gui;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Settings of a TextScroll. The controls start from its current values and apply each change to
 * it at once; closing the window or its Close button hands it back to
 * TextScroll.disposeConfigurationDialog.
 */
public class ConfigurationDialog extends Dialog implements ItemListener, ActionListener {

	/**
	 * The scroll that both supplies the starting values and receives every change.
	 */
	private TextScroll textScroll;
	private Choice sizeChoice = new Choice();
	private Choice backgroundChoice = new Choice();
	private Choice displayChoice = new Choice();
	private Choice stretchChoice = new Choice();
	private Checkbox wordWrapBox;
	private Checkbox muteBox;
	/**
	 * An 80 by 60 preview, spread over the whole panel, of the background picked in
	 * backgroundChoice.
	 */
	private ImagePanel preview = new ImagePanel(80, 60, ImagePanel.FLAG_SPREAD);

	public ConfigurationDialog(TextScroll textScroll, int x, int y) {
		super(frameOf(textScroll), "Configuration");
		this.textScroll = textScroll;

		// One item per size from min to max inclusive, so a range of 8 to 30 gives 23 items, "8"
		// to "30".
		for (int i = textScroll.getMinFontSize(); i <= textScroll.getMaxFontSize(); i++) {
			sizeChoice.add(String.valueOf(i));
		}
		sizeChoice.select(String.valueOf(textScroll.getTextFont().getSize()));
		// Item 0 is "None", so item index = background number + 1; number 0 shows "Background 1"
		// and -1, no background, shows "None".
		backgroundChoice.add("None");
		for (int i = 1; i <= textScroll.getNoBackgrounds(); i++) {
			backgroundChoice.add("Background " + i);
		}
		backgroundChoice.select(textScroll.getBackgroundNumber() + 1);
		// The indices are the display flags and the stretch modes that the getters give.
		displayChoice.add(TextScroll.CENTER);
		displayChoice.add(TextScroll.TILE);
		displayChoice.add(TextScroll.STRETCH);
		displayChoice.select(textScroll.getDisplayFlag());
		stretchChoice.add(TextScroll.FAST);
		stretchChoice.add(TextScroll.SMOOTH);
		// The getter gives 0 for fast and 1 for smooth, matching the item order.
		stretchChoice.select(textScroll.getStretchMode());
		wordWrapBox = new Checkbox("Word wrap", textScroll.getWordWrap());
		muteBox = new Checkbox("Mute", textScroll.getMute());

		// Zero rows with two columns lets the grid grow: four label and control rows, then the two
		// check boxes side by side.
		Panel controls = new Panel(new GridLayout(0, 2));
		controls.add(new Label("Text size"));
		controls.add(sizeChoice);
		controls.add(new Label("Background"));
		controls.add(backgroundChoice);
		controls.add(new Label("Display"));
		controls.add(displayChoice);
		controls.add(new Label("Stretch"));
		controls.add(stretchChoice);
		controls.add(wordWrapBox);
		controls.add(muteBox);
		// Dialog lays out with BorderLayout by default, which these region names rely on.
		add("Center", controls);
		add("East", preview);
		Button closeButton = new Button("Close");
		add("South", closeButton);

		// Listeners are added only after the initial selections are made.
		sizeChoice.addItemListener(this);
		backgroundChoice.addItemListener(this);
		displayChoice.addItemListener(this);
		stretchChoice.addItemListener(this);
		wordWrapBox.addItemListener(this);
		muteBox.addItemListener(this);
		closeButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				close();
			}
		});

		showPreview();
		setLocation(x, y);
		pack();
		setVisible(true);
	}

	/**
	 * Walks the parents up to the first Frame to own the dialog; with none found, a new, unshown
	 * Frame is the owner.
	 */
	private static Frame frameOf(Component c) {
		while (c != null && !(c instanceof Frame)) {
			c = c.getParent();
		}
		return (c != null) ? (Frame) c : new Frame();
	}

	private void showPreview() {
		// Subtracting one turns the "None" item into -1; a null image is passed as a String null
		// so that the String overload of newImage is the one called.
		Image image = textScroll.getBackgroundImageAt(backgroundChoice.getSelectedIndex() - 1);
		if (image != null) {
			preview.newImage(image);
		} else {
			preview.newImage((String) null);
		}
	}

	/**
	 * Both the window's close box and the Close button end here.
	 */
	private void close() {
		textScroll.disposeConfigurationDialog(this);
	}

	/**
	 * One handler for all six controls, telling them apart by event source.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == sizeChoice) {
			Font font = textScroll.getTextFont();
			// Only the size changes: the name and style of the current font are kept, and each
			// size item is the decimal text parseInt expects.
			textScroll.setTextFont(new Font(font.getName(), font.getStyle(),
					Integer.parseInt(sizeChoice.getSelectedItem())));
		} else if (source == backgroundChoice) {
			// The preview is refreshed after the scroll has switched, from the same choice index.
			textScroll.changeImage(backgroundChoice.getSelectedIndex() - 1);
			showPreview();
		} else if (source == displayChoice) {
			textScroll.setDisplayFlag(displayChoice.getSelectedIndex());
		} else if (source == stretchChoice) {
			// The setter takes the Image scaling hints, not the 0 or 1 the getter reports, so item
			// 0 maps to SCALE_FAST and anything else to SCALE_SMOOTH.
			textScroll.setStretchMode((stretchChoice.getSelectedIndex() == 0) ? Image.SCALE_FAST : Image.SCALE_SMOOTH);
		} else if (source == wordWrapBox) {
			textScroll.setWordWrap(wordWrapBox.getState());
		} else if (source == muteBox) {
			textScroll.setMute(muteBox.getState());
		}
	}

	public void actionPerformed(ActionEvent e) {
		close();
	}
}
