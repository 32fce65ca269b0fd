/*
 * Shows a ScrollArea inside an applet in a window and adds each line read from standard input as a
 * new line of the area. The applet gets its stub from an AppletHost rooted at the relative folder
 * "example", and the area reads "example/example.conf", so both paths only resolve from the
 * project's root. Action and selection events are printed to standard output.
 */
import browser.AppletHost;
import com.syvodex.chat.gui.ScrollArea;
import com.syvodex.chat.gui.ScrollAreaEvent;
import com.syvodex.chat.gui.ScrollAreaListener;
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Hosts a ScrollArea in an applet, as a web page would, and adds each line typed on standard
 * input. Run from the project's root folder.
 */
public class ScrollAreaExample {

	public static void main(String[] args) throws Exception {
		Applet applet = new Applet();
		applet.setStub(new AppletHost(new File("example")));
		applet.setLayout(new BorderLayout());
		final ScrollArea area = new ScrollArea();
		applet.add("Center", area);
		// The area is placed in the applet and given it before its configuration file is read;
		// AppletTest wires it in the same order.
		area.setApplet(applet);
		area.setConfigurationFile("example/example.conf");
		area.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("action: " + e.getActionCommand());
			}
		});
		area.addScrollAreaListener(new ScrollAreaListener() {
			public void selectedItemChanged(ScrollAreaEvent e) {
				System.out.println("selected: " + area.getSelectedIndex() + " " + area.getSelectedItem());
			}
		});

		Frame frame = new Frame("ScrollArea example");
		frame.add("Center", applet);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		frame.pack();
		frame.setVisible(true);

		// The loop ends at end of input, but the shown frame keeps the program running until its
		// window is closed and System.exit is called.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			area.addString(line);
		}
	}
}
