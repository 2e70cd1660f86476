import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Robot;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import app.BaseHandler;
import neat.pool.PooledString;

/// The desktop start runs the game applet with the shipped pack: its task loop
/// ticks (each tick paints the engine's message lines onto the applet) until stop().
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

	private static boolean waitForPixel(Robot robot, int x, int y, Color color) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			if (color.equals(robot.getPixelColor(x, y)))
				return true;
			Thread.sleep(100);
		}
		return false;
	}
}
