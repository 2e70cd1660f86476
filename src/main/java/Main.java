/*
 * Runs a BaseHandler from a native handle, or hosts an applet in a desktop Frame. The desktop path
 * builds the applet by reflection and loads name=value arguments into a Host that serves as both
 * its stub and its context. It then sizes the frame from the width and height parameters and calls
 * init and start. Closing the window stops and destroys the applet and ends the JVM.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.BaseHandler;

public class Main extends BaseHandler {
	
	private static final boolean DEBUG=false;
	
	public static int state;
	
	public static void main(long handle)
	{
		// Any Throwable from construction or run is swallowed, so this entry point returns
		// normally even when the run fails.
		try
		{
			BaseHandler applet = new BaseHandler();
			applet.run(handle);
		}
		catch (Throwable e)
		{
		}
	}
	
	public static void exit()
	{
		BaseHandler.exit2();
	}

	/// Desktop start: plays the applet host's part. The first argument may name
	/// the applet class; the others are applet parameters as name=value.
	public static void main(String[] args) throws Exception
	{
		// Only a first argument without '=' is read as a class name: for Foo width=800, first is
		// 1; for width=800 alone, first is 0 and BaseHandler is loaded.
		int first = args.length > 0 && args[0].indexOf('=') < 0 ? 1 : 0;
		// The named class needs a no-argument constructor and must be an Applet, or reflection or
		// the cast throws.
		final Applet applet = (Applet) Class.forName(first == 1 ? args[0] : BaseHandler.class.getName()).getDeclaredConstructor().newInstance();
		final Frame frame = new Frame(applet.getClass().getName());
		Host host = new Host(applet, new File(System.getProperty("user.dir")).toURI().toURL());
		for (int i = first; i < args.length; i++)
		{
			int split = args[i].indexOf('=');
			// An argument with no '=' makes split -1, so substring throws; a name given twice
			// keeps its last value.
			host.parameters.put(args[i].substring(0, split), args[i].substring(split + 1));
		}
		// The stub is set before init so that getParameter can answer during init.
		applet.setStub(host);
		frame.add(applet);
		// A missing width or height falls back to 640 by 480; a non-numeric value throws
		// NumberFormatException.
		frame.setSize(Integer.parseInt(host.getParameter("width", "640")), Integer.parseInt(host.getParameter("height", "480")));
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent event)
			{
				// Shuts down in applet order, stop before destroy, then disposes the frame and
				// exits with status 0.
				applet.stop();
				applet.destroy();
				frame.dispose();
				System.exit(0);
			}
		});
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	/// The page that holds the applet: a local folder as code and document base.
	static class Host implements AppletStub, AppletContext
	{
		final Map<String, String> parameters = new HashMap<String, String>();
		private final Applet applet;
		private final URL base;

		Host(Applet applet, URL base)
		{
			this.applet = applet;
			this.base = base;
		}

		String getParameter(String name, String fallback)
		{
			String value = parameters.get(name);
			return value == null ? fallback : value;
		}

		public boolean isActive() { return true; }
		public URL getDocumentBase() { return base; }
		/**
		 * The code base is wherever the applet class was loaded from, such as its jar or class
		 * folder, while the document base is the working directory.
		 */
		public URL getCodeBase() { return applet.getClass().getProtectionDomain().getCodeSource().getLocation(); }
		public String getParameter(String name) { return parameters.get(name); }
		public AppletContext getAppletContext() { return this; }
		public void appletResize(int width, int height) { applet.setSize(width, height); }

		public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
		public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
		/**
		 * Only the hosted applet is known, and only through getApplets; a lookup by name always
		 * returns null.
		 */
		public Applet getApplet(String name) { return null; }
		public Enumeration<Applet> getApplets() { return Collections.enumeration(Collections.singletonList(applet)); }
		public void showDocument(URL url) { showDocument(url, null); }
		public void showDocument(URL url, String target)
		{
			try
			{
				// Opens the URL in the system browser only where browsing is supported; the target
				// is ignored and any failure is dropped.
				if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
					Desktop.getDesktop().browse(url.toURI());
			}
			catch (Exception e)
			{
			}
		}
		/**
		 * Status text and streams are not kept, so getStream always returns null and the key
		 * iterator is empty.
		 */
		public void showStatus(String status) { }
		public void setStream(String key, InputStream stream) { }
		public InputStream getStream(String key) { return null; }
		public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
	}
}
