/*
 * Applet that the engine draws into directly and that switches to an error display when the engine
 * fails. hasErrorPage() tells whether showErrorPage() has a page to open. showErrorPage() falls
 * back to showErrorMessage() when the parameter does not form a valid URL. Once a message is set,
 * isLoaderActive() turns true and paintLoader() draws it.
 */
package loader;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The applet the engine applet is built on. It hands out the component the
 * engine draws into, and when the engine fails it shows the page named by the
 * "errorpage" parameter or, without one, a message in place of the game.
 */
public class LoaderApplet extends Applet {
	private static final String ERROR_PAGE = "errorpage";

	/** The message drawn instead of the game, or null while the game draws. */
	private String message = null;

	public Component getRenderComponent() {
		return this;
	}

	public boolean isLoaderActive() {
		return message != null;
	}

	public void updateLoader(Graphics g) {
		paintLoader(g);
	}

	public void paintLoader(Graphics g) {
		Dimension size = getSize();
		g.setColor(Color.black);
		g.fillRect(0, 0, size.width, size.height);
		g.setColor(Color.white);
		FontMetrics metrics = g.getFontMetrics();
		// The text is centred horizontally with its baseline at half the height: a 400-pixel-wide
		// applet and a 200-pixel-wide message give x = 100.
		g.drawString(message, (size.width - metrics.stringWidth(message)) / 2, size.height / 2);
	}

	public boolean hasErrorPage() {
		return getParameter(ERROR_PAGE) != null;
	}

	public void showErrorPage() {
		try {
			// The parameter is resolved against the page's document base, so a relative name such
			// as error.html points beside that page.
			getAppletContext().showDocument(new URL(getDocumentBase(), getParameter(ERROR_PAGE)));
		} catch (MalformedURLException e) {
			showErrorMessage();
		}
	}

	public void showErrorMessage() {
		message = "The game has stopped because of an error.";
		repaint();
	}
}
