/*
 * Starts the sprites applet through Main.main and finds the one visible frame that holds only a
 * QueryPage. It then takes two screen captures of the applet 300 ms apart. It checks that some
 * pixels differ from the backdrop and that the set of differing positions changes between the
 * captures.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.applet.Applet;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import app.sprites.QueryPage;

/// The bouncing-sprites applet started as the README starts it: its backdrop and sprites
/// (images of its shipped pack) are drawn, and the sprites move between two frames.
public class SpritesStartTest {

	@Test
	public void spritesAreDrawnAndMove() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Main.main(new String[] { QueryPage.class.getName(), "=sprites" });
		Frame frame = null;
		// Picks the last matching frame; if none matches, frame stays null and the cast below
		// throws NullPointerException.
		for (Frame each : Frame.getFrames())
			if (each.isVisible() && each.getComponentCount() == 1 && each.getComponent(0) instanceof QueryPage)
				frame = each;
		Applet applet = (Applet) frame.getComponent(0);
		try {
			// Gives the applet two seconds to draw before the first capture.
			Thread.sleep(2000);
			Robot robot = new Robot();
			Point origin = applet.getLocationOnScreen();
			Rectangle area = new Rectangle(origin.x, origin.y, applet.getWidth(), applet.getHeight());
			int[] first = spritePixels(robot.createScreenCapture(area));
			Thread.sleep(300);
			int[] second = spritePixels(robot.createScreenCapture(area));
			// An empty first array means every captured pixel matched the backdrop colour.
			assertNotEquals(0, first.length, "the sprites are drawn over the backdrop");
			// Compares positions, not colours: a moved sprite changes which indices differ from
			// the backdrop.
			assertFalse(Arrays.equals(first, second), "the sprites move");
		} finally {
			// stop, destroy and dispose run even when an assertion fails, so no applet is left
			// running.
			applet.stop();
			applet.destroy();
			frame.dispose();
		}
	}

	/// The places of the pixels that differ from the backdrop (the colour of the bottom right corner).
	private static int[] spritePixels(BufferedImage shot) {
		// Uses the bottom-right pixel as the backdrop colour, so a sprite covering that corner
		// would shift the whole comparison.
		int backdrop = shot.getRGB(shot.getWidth() - 1, shot.getHeight() - 1);
		// Index i walks row by row, with x = i % width and y = i / width; in a 400-wide shot, i
		// 805 is (5, 2).
		return java.util.stream.IntStream.range(0, shot.getWidth() * shot.getHeight())
				.filter(i -> shot.getRGB(i % shot.getWidth(), i / shot.getWidth()) != backdrop).toArray();
	}
}
