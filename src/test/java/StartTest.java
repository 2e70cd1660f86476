import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;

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
			// dialog of the round, then a click on a cube of the settled board
			click(robot, origin, 430, 135);
			click(robot, origin, 160, 232);
			click(robot, origin, 400, 202);
			Rectangle board = new Rectangle(origin.x + 32, origin.y + 32, 320, 416);
			BufferedImage settled = robot.createScreenCapture(board);
			for (int i = 0; i < 100; i++) {
				Thread.sleep(300);
				if (sameImage(settled, settled = robot.createScreenCapture(board)))
					break;
			}
			Color cube = robot.getPixelColor(origin.x + 208, origin.y + 48);
			assertNotEquals(new Color(30, 30, 50), cube, "a cube in the top row");
			assertEquals(new Color(40, 40, 40), robot.getPixelColor(origin.x + 500, origin.y + 48), "the danger meter is empty");
			click(robot, origin, 208, 48);
			assertTrue(waitForPixel(robot, origin.x + 390, origin.y + 48, new Color(220, 60, 30)), "the click fills the danger meter");

			applet.stop();
			Thread.sleep(500);
			applet.onPacket(2, PooledString.of("after stop"));
			Thread.sleep(1000);
			assertNotEquals(Color.black, robot.getPixelColor(origin.x + 11, origin.y + 2 * lineHeight + 1), "no tick after stop");
		} finally {
			applet.destroy();
			frame.dispose();
		}
	}

	private static void click(Robot robot, Point origin, int x, int y) throws InterruptedException {
		robot.mouseMove(origin.x + x, origin.y + y);
		Thread.sleep(200);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(100);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Thread.sleep(1500);
	}

	private static boolean sameImage(BufferedImage a, BufferedImage b) {
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					return false;
		return true;
	}

	private static boolean waitForPixel(Robot robot, int x, int y, Color color) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (color.equals(robot.getPixelColor(x, y)))
				return true;
			Thread.sleep(100);
		}
		return false;
	}
}
