/*
 * Plays on ScreensStage's fixed checkerboard and fills the danger meter with two clicks. It waits
 * up to 200 steps for the game-over dialog, then clicks its button by entity name. It checks that
 * the dialog and button are gone before the series button reopens a dialog.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/// The game-over dialog takes its OK button (the dialog box's center button, bound by the
/// script's button line to the close-default variable): one click closes it, and the game goes
/// back to the series choice, whose button opens the choice dialog again. It runs on a fixed
/// board: on the pack's random board a full danger meter seldom meets a settled board before
/// the round completes.
public class GameOverDialogTest {

	@Test
	public void okClosesGameOverAndTheSeriesChoiceFollows() {
		ScreensStage stage = new ScreensStage("gbgb", "bgbg", "gbgb", "bgbg");
		stage.play();
		stage.step(3);
		// The same two clicks as in GameOverTest: a top-row cube, 40 steps to settle, then a
		// second cube that fills the meter.
		stage.click(1, 1);
		stage.step(40);
		stage.click(3, 1);
		// Bounded at 200 steps, so a dialog that never opens fails on the assertion below.
		for (int i = 0; i < 200 && !stage.dialogs.isActive(); i++)
			stage.step();
		assertTrue(stage.dialogs.isActive() && stage.dialogs.hasSession());
		assertTrue(stage.entity("uiDialogButton") != null);

		stage.click("uiDialogButton");
		stage.step(3);
		assertFalse(stage.dialogs.isActive() || stage.dialogs.hasSession());
		assertTrue(stage.entity("uiDialogButton") == null);

		stage.click("uiSeriesButton");
		assertTrue(stage.dialogs.isActive() && stage.dialogs.hasSession());
	}
}
