package demo;

import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shown only by an evaluation build (classes packaged under "demo.syvodex."): says so, and its OK
 * button closes it.
 */
public class NagScreen extends Dialog implements ActionListener {

	public NagScreen(String title, Component c) {
		super((Frame) null, title);
		add("Center", new Label("This is an evaluation version."));
		Button ok = new Button("OK");
		ok.addActionListener(this);
		add("South", ok);
		pack();
		setLocationRelativeTo(c);
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
