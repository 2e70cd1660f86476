/*
 * Starts the game applet with no arguments and finds the visible frame that holds only a
 * BaseHandler. It checks the message-line pixel at (11, 1) before and after a tick packet. Then it
 * clicks through three screens, clicks cubes until the danger meter pixel turns red, and after
 * stop checks that a later packet no longer paints. All checks read screen pixels with a Robot, so
 * coordinates are relative to the applet's top-left corner on screen.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import app.BaseHandler;
import neat.pool.PooledString;

/// The desktop start runs the game applet with the shipped pack: its task loop
/// ticks (each tick paints the engine's message lines onto the applet) until stop(), and the
/// player gets into play by mouse and removes a cube with a click, which fills the danger meter.
/// An Applet needs a display: under CI run it with Xvfb, else it is skipped.
public class StartTest {

	@Test
	public void startsTicksAndStops() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Main.main(new String[0]);
		Frame frame = null;
		for (Frame each : Frame.getFrames())
			if (each.isVisible() && each.getComponentCount() == 1 && each.getComponent(0) instanceof BaseHandler)
				frame = each;
		BaseHandler applet = (BaseHandler) frame.getComponent(0);
		Robot robot = new Robot();
		try {
			Point origin = applet.getLocationOnScreen();
			int lineHeight = applet.getFontMetrics(applet.getFont()).getMaxAscent() + applet.getFontMetrics(applet.getFont()).getMaxDescent();
			Thread.sleep(1000);
			assertNotEquals(Color.black, robot.getPixelColor(origin.x + 11, origin.y + 1));

			applet.onPacket(0, PooledString.of("tick"));
			assertTrue(waitForPixel(robot, origin.x + 11, origin.y + 1, Color.black), "a tick paints message line 0");

			// one move by mouse: the series button, Play in the choice dialog, Play in the code-entry
			// dialog of the round, then a click on a cube (the danger meter, empty at first, fills)
			click(robot, origin, 430, 135);
			click(robot, origin, 160, 232);
			click(robot, origin, 400, 202);
			// (40, 40, 40) at (390, 48) is the colour the test expects for the empty meter.
			assertEquals(new Color(40, 40, 40), robot.getPixelColor(origin.x + 390, origin.y + 48), "the danger meter is empty");
			boolean filled = false;
			// Up to 20 tries: when the pixel at (208, 240) differs from (30, 30, 50), it is
			// clicked; otherwise the loop waits 300 ms and looks again.
			for (int i = 0; i < 20 && !filled; i++)
				if (!new Color(30, 30, 50).equals(robot.getPixelColor(origin.x + 208, origin.y + 240))) {
					click(robot, origin, 208, 240);
					// waitForPixel allows about 5 seconds for the meter pixel to turn (220, 60,
					// 30).
					filled = waitForPixel(robot, origin.x + 390, origin.y + 48, new Color(220, 60, 30));
				} else
					Thread.sleep(300);
			assertTrue(filled, "a click on a cube removes it and fills the danger meter");

			applet.stop();
			Thread.sleep(500);
			applet.onPacket(2, PooledString.of("after stop"));
			Thread.sleep(1000);
			assertNotEquals(Color.black, robot.getPixelColor(origin.x + 11, origin.y + 2 * lineHeight + 1), "no tick after stop");
		} finally {
			// destroy and dispose run even if an assertion failed.
			applet.destroy();
			frame.dispose();
		}
	}

	/**
	 * Moves, presses and releases button 1 at an applet-relative point, with pauses that let the
	 * applet react before the next step.
	 */
	private static void click(Robot robot, Point origin, int x, int y) throws InterruptedException {
		robot.mouseMove(origin.x + x, origin.y + y);
		Thread.sleep(200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(100);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(1500);
	}

	private static boolean waitForPixel(Robot robot, int x, int y, Color color) throws InterruptedException {
		// Polls 50 times, 100 ms apart, and returns false after about 5 seconds without a match.
		for (int i = 0; i < 50; i++) {
			if (color.equals(robot.getPixelColor(x, y)))
				return true;
			Thread.sleep(100);
		}
		return false;
	}
}
