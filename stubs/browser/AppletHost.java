/*
 * Stand-in for the web browser that hosts an applet, which can't be had here. It is the applet's
 * AppletStub and AppletContext: the code base and document base are the folder it is made with,
 * documents and the status line are printed on standard output, and an audio clip prints what it
 * would play, since there is no sound device.
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class AppletHost implements AppletStub, AppletContext {

	private URL base;

	public AppletHost(File folder) throws MalformedURLException {
		base = folder.getAbsoluteFile().toURI().toURL();
	}

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return null;
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	public AudioClip getAudioClip(final URL url) {
		return new AudioClip() {
			public void play() {
				System.out.println("play " + url);
			}

			public void loop() {
				play();
			}

			public void stop() {
			}
		};
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return new Vector<Applet>().elements();
	}

	public void showDocument(URL url) {
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		System.out.println("showDocument " + url + " " + target);
	}

	public void showStatus(String status) {
		System.out.println("status: " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return new Vector<String>().iterator();
	}
}
