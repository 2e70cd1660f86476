/*
 * Starts the native entry point on its own thread and polls ProfiledScreen.eventCount every 100
 * ms, for about 10 seconds at most, until it reaches 50 events.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import app.applet.ProfiledScreen;

/// The native start, as the DirectX host calls it: Main.main(long) runs the game through
/// DirectXService on the library that java.library.path holds (the stand-in, stubs/directx.c),
/// loads the shipped pack and ticks. It never returns, so it runs on a thread of its own;
/// a failed start ends the JVM. The applet needs a display: under CI run it with Xvfb.
public class NativeStartTest {

	@Test
	public void ticksThroughDirectX() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (Xvfb)");
		Thread host = new Thread(() -> Main.main(1L));
		// A daemon thread, so the host thread that never returns does not keep the JVM alive after
		// the tests.
		host.setDaemon(true);
		host.start();
		// The test passes as soon as 50 events are counted; otherwise the assert below fails after
		// the 100 polls.
		for (int i = 0; i < 100 && ProfiledScreen.eventCount < 50; i++)
			Thread.sleep(100);
		assertTrue(ProfiledScreen.eventCount >= 50, "the engine ticks");
	}
}
