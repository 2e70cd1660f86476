/*
 * Drives a GameStage on a green and blue checkerboard, where no two touching cubes share a colour,
 * so a click can only remove one cube. It checks the meter, adding mode and block count after each
 * of two clicks.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import neat.pool.PooledString;

/// The state machine reaches game over when the danger meter (Gauge) fills: each cube removed by
/// a click adds the meter's fill amount (50 of 100). With the meter full and the board stable,
/// play ends (GAME_OVER): the round's outro clears the board cube by cube, then the game-over
/// dialog opens in the dialog box. A half-full meter does not end the game. The data also has
/// the bonus pause screen (PauseScreen), as the game's data does.
public class GameOverTest {

	@Test
	public void fullDangerMeterEndsTheGame() {
		GameStage stage = new GameStage("gbgb", "bgbg", "gbgb", "bgbg");
		Gauge meter = (Gauge) stage.view.getEntity(PooledString.of("danger"));
		CommandLineWidget dialogs = (CommandLineWidget) stage.view.getEntity(PooledString.of("dialogs"));
		stage.load();
		stage.play();
		stage.step(3);

		// a cube in the top row: the refill drops a new one into its place, so nothing matches
		stage.click(1, 1);
		stage.step(40);
		assertFalse(meter.isFull());
		assertTrue(stage.level.isStable());
		assertTrue(stage.level.isAddingMode());
		// The first cell is cut off because the refilled cube's colour is random; the other
		// fifteen keep the fixed layout.
		assertEquals("bgb/bgbg/gbgb/bgbg", stage.board().substring(1)); // refilled at random
		assertEquals(16, stage.level.getBlockCount());

		stage.click(3, 1);
		// Each removed cube adds 50 toward the maximum of 100, so the second click fills the meter
		// before any step runs.
		assertTrue(meter.isFull());
		assertFalse(stage.level.isAddingMode()); // clicks no longer count
		for (int i = 0; i < 200 && !dialogs.isActive(); i++)
			stage.step();
		assertTrue(dialogs.isActive() && dialogs.hasSession());
		// The outro has removed all sixteen cubes by the time the dialog opens.
		assertEquals(0, stage.level.getBlockCount());
		assertFalse(stage.level.isAddingMode());
	}
}
