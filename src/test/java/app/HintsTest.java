package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

import neat.system.event.MouseUpEvent;

/// Hints and help in play. After a move, the idle time (the sequence's hold time) starts
/// the hint sequence, which finds the red cube whose removal drops a blue one onto two blue
/// ones, and makes it blink (Countdown). This needs a fixed board: the pack's is random and
/// seldom settles within its first round. A pointer that rests on one of the pack's help zones
/// (the options button's) plays that zone's help bubble.
public class HintsTest {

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

	/// Deactivated (as LevelController.setControlsEnabled does at game over), the sequence stops
	/// its hint: the blinking cube stops.
	@Test
	public void deactivatingStopsTheHint() {
		ScreensStage stage = new ScreensStage("bgrg", "rbgr", "brgr", "bgrg");
		stage.play();
		stage.click(2, 1);
		stage.step(100);
		assertEquals(1, stage.count(Countdown.class));

		((SequenceController) stage.entity("hints")).deactivate();
		stage.step();
		assertEquals(0, stage.count(Countdown.class));
	}

	/// On a grid higher than wide (6x8), the scan still reaches every cell of the board.
	@Test
	public void idleHintOnATallGrid() {
		ScreensStage stage = new ScreensStage(data -> data.replace("[flags = \"6\"]", "[flags = \"8\"]"), "bgrg", "rbgr", "brgr", "bgrg");
		stage.play();
		stage.click(2, 1);
		stage.step(100);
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
		assertTrue(help.isRunning() && help.isBubbleShown());
	}
}
