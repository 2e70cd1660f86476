/*
 * Checks that the link button and the options dialog's buy action both reach the applet's page. A
 * BaseHandler applet gets a Page as its stub and context, and the game runs on a component wrapper
 * holding that applet. The Page collects every URL it is asked to show, in order. The test is
 * skipped on a headless JVM because an Applet needs a display.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import neat.system.wrapper.component.ComponentWrapper;

/// The link button and the options' website line open the settings' link targets: ResourceHost
/// hands the address to the applet (EngineApplet.connect), which asks its page to show it
/// (AppletContext.showDocument). The page here records what it is asked to show; its code base
/// (the build's classes) holds the pack. An Applet
/// needs a display: under CI run it with Xvfb, else it is skipped.
public class LinkTest {

	/**
	 * Page serves as both stub and context, returning itself from getAppletContext, so the
	 * applet's showDocument calls land in shown. Every other method returns null, an empty result
	 * or nothing.
	 */
	static class Page implements AppletStub, AppletContext {
		final List<String> shown = new ArrayList<String>();

		public boolean isActive() { return true; }
		public URL getDocumentBase() { return null; }
		/**
		 * The code base is the classpath root, so the pack is found among the build's classes.
		 */
		public URL getCodeBase() { return GameStage.class.getResource("/"); }
		public String getParameter(String name) { return null; }
		public AppletContext getAppletContext() { return this; }
		public void appletResize(int width, int height) {}
		public AudioClip getAudioClip(URL url) { return null; }
		public Image getImage(URL url) { return null; }
		public Applet getApplet(String name) { return null; }
		public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
		public void showDocument(URL url) { shown.add(url.toString()); }
		/**
		 * Both showDocument forms record only the URL text and drop the target frame, so the list
		 * keeps just the order of the calls.
		 */
		public void showDocument(URL url, String target) { shown.add(url.toString()); }
		public void showStatus(String status) {}
		public void setStream(String key, InputStream stream) {}
		public InputStream getStream(String key) { return null; }
		public Iterator<String> getStreamKeys() { return Collections.<String>emptyList().iterator(); }
	}

	@Test
	public void linksReachTheAppletPage() {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Page page = new Page();
		BaseHandler applet = new BaseHandler();
		applet.setStub(page);
		// The stage is built on a wrapper that joins an empty AWT component to the applet, so the
		// game's link calls go through it.
		ScreensStage stage = new ScreensStage(ComponentWrapper.obtain(new Component() {}, applet, 100, 100));
		stage.play();

		stage.click("uiLinkButton");
		assertEquals(List.of("https://cubes.example.org/"), page.shown);

		stage.click("uiOptionsButton");
		stage.choose("action", "buy");
		// One step lets the dialog act on the buy choice. The page then holds the site address
		// followed by the buy address.
		stage.step();
		assertEquals(List.of("https://cubes.example.org/", "https://cubes.example.org/buy"), page.shown);
	}
}
