/*
 * Drives BoardStage's game through two round ends, one quick and one after idle time, and checks
 * that only the second opens the code-entry dialog. It then types a code into that dialog and lets
 * the options view take it. Finally it checks that the dialog closed and the session's buffers are
 * still unset.
 */
package app;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.applet.GameSession;
import engine.game.Options;
import neat.pool.PooledString;

/// The timed build (engine.game.Options as SceneView selects it): once the player has been idle
/// past the limit, the next round opens the code-entry dialog instead of going on, and a code
/// typed there goes through the licence check, which refuses it: the game stays unlicensed.
/// The test sets its own interval (1 s) only to reach the dialog sooner.
public class TimedModeTest {

	/**
	 * All three entries of the series point to the same round handle, so every round uses the same
	 * round data.
	 */
	private static final String SERIES = "[series = [class = app.blast.data.Tooltip] [icon = \"one\"]\n"
			+ "  [tip = [one = [class = neat.binding.LayoutNode] [handle = \"round\"]] [two = [class = neat.binding.LayoutNode] [handle = \"round\"]] [three = [class = neat.binding.LayoutNode] [handle = \"round\"]]]]\n"
			+ "[round = [class = app.blast.data.BonusPiece] [elapsed = 2] [target = -1] [stage = -1] [sprite = [handle = \"layer\"]]]\n"
			+ "[layer = [class = app.blast.data.ComboMeter] [textureRef = [state = 3] [flags = 3] [scale = 10] [alpha = 10]]]\n";

	@Test
	public void pastTheIdleLimitTheNextRoundAsksForACode() {
		// The test rests on the build's static flags; without timed mode it fails here, before any
		// setup.
		assertTrue(Options.timedMode && Options.idleLimited);
		// A static field, so the 1 s limit stays set for later tests in the same JVM.
		Options.idleLimitSeconds = 1;
		BoardStage stage = new BoardStage(SERIES);
		CommandLineWidget dialogs = (CommandLineWidget) stage.view.getEntity(PooledString.of("dialogs"));
		GameSession session = stage.view.getPrimary();
		stage.play();
		assertTrue(stage.level.isAddingMode(), "in play");

		// a round completed within the limit: the next one goes straight on
		stage.level.showResults();
		// Two zero steps carry the results over into the next round.
		stage.level.step(0);
		stage.level.step(0);
		assertFalse(dialogs.isActive());

		// idle past the limit: the next round opens the code-entry dialog instead
		stage.level.step(0);
		// The 1000 passed here is what carries the idle time past the 1 s limit set above.
		stage.level.step(1000);
		stage.level.showResults();
		stage.level.step(0);
		stage.level.step(0);
		assertTrue(dialogs.isActive());
		assertFalse(stage.level.isAddingMode());

		// a wrong code is refused and the dialog closes: still unlicensed
		dialogs.step(1);
		GameStage.type(stage.view, VK_A, VK_B, VK_C, VK_D, VK_1, VK_2, VK_3, VK_4, VK_ENTER);
		((ModeSwitchView) stage.view.getEntity(PooledString.of("options"))).step(0);
		assertFalse(dialogs.isActive());
		assertFalse(session.checkBuffers());
		assertNull(session.getModel().buffer);
	}
}
