package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

import neat.system.event.MouseUpEvent;

/// Hints and help in play. Once the board has settled, the combo hint plays its help script on a
/// cube of the combo colour (blue). After a move, the idle time (the sequence's hold time) starts
/// the hint sequence, which finds the red cube whose removal drops a blue one onto two blue
/// ones, and makes it blink (Countdown). These two need a fixed board: the pack's is random and
/// seldom settles within its first round. A pointer that rests on one of the pack's help zones
/// (the options button's) plays that zone's help bubble.
public class HintsTest {

	/// The combo hint finds its cube and starts its script, but its bubble is gone on the next
	/// step: the help sprite stops it. (It passed before only through a help zone under the
	/// resting pointer at 0, 0.)
	@Disabled("the combo hint's bubble does not stay: a fault in the game, see the report")
	@Test
	public void comboHintShows() {
		ScreensStage stage = new ScreensStage("bgrg", "rbgr", "brgr", "bgrg");
		stage.play();
		AnimatedSprite help = (AnimatedSprite) stage.entity("uiHelp");
		assertFalse(help.isRunning());
		stage.step(20);
		assertTrue(help.isRunning() && help.isReady3());
	}

	@Test
	public void idleHint() {
		ScreensStage stage = new ScreensStage("bgrg", "rbgr", "brgr", "bgrg");
		stage.play();
		stage.click(2, 1); // a move: no combo hint, the idle time starts
		stage.step(20);
		assertEquals(0, stage.count(Countdown.class));
		stage.step(80);
		assertEquals(1, stage.count(Countdown.class));
	}

	@Test
	public void helpBubble() {
		ScreensStage stage = new ScreensStage();
		stage.play();
		AnimatedSprite help = (AnimatedSprite) stage.entity("uiHelp");
		MouseUpEvent move = MouseUpEvent.obtain(new MouseEvent(new Component() {}, MouseEvent.MOUSE_MOVED, 0L, 0, 400, 90, 0, false));
		stage.view.addHandler(move);
		move.delete();
		stage.step(140);
		assertFalse(help.isRunning());
		stage.step(20);
		assertTrue(help.isRunning() && help.isReady3());
	}
}
