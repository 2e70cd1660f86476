package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import neat.pool.Cursor;

/// From the start, the game waits for a series: the series button (ToggleActionView) opens the
/// choice dialog and pauses; the chosen pair of lines picks the series by its transition and Play
/// loads its first round. The level load opens dialog C (ModeSwitchView, second mode); the game
/// goes on once that dialog is closed, and the cubes come into play.
/// Disabled while open (as LevelController.setControlsEnabled disables the controls), the
/// choice closes and the game resumes.
public class SeriesChoiceTest {

	@Test
	public void chosenSeriesStartsItsFirstRound() {
		ScreensStage stage = new ScreensStage();
		stage.step(3);
		assertNull(stage.level.getSeries());
		assertFalse(stage.dialogs.isActive());

		stage.click("uiSeriesButton");
		assertTrue(stage.dialogs.isActive() && stage.dialogs.hasSession());
		assertTrue(stage.view.isSceneDirty()); // paused
		assertEquals("seriesOne", stage.variable("series"));
		stage.choose("play", "true");
		stage.step(3);
		assertEquals(0, stage.level.getSeries().getOffset());
		assertTrue(stage.dialogs.isActive()); // dialog C
		assertEquals("false", stage.variable("close"));
		stage.step(5);
		assertFalse(stage.level.isAddingMode());

		stage.choose("close", "true");
		for (int i = 0; i < 100 && !stage.level.isAddingMode(); i++)
			stage.step();
		assertFalse(stage.dialogs.isActive());
		assertFalse(stage.view.isSceneDirty());
		assertTrue(stage.level.isAddingMode());
		assertTrue(stage.level.getRound() != null);
	}

	@Test
	public void disablingTheOpenChoiceResumes() {
		ScreensStage stage = new ScreensStage();
		stage.step(3);
		stage.click("uiSeriesButton");
		assertTrue(stage.dialogs.isActive() && stage.view.isSceneDirty());

		((ToggleActionView) stage.entity("seriesChoice")).disable();
		assertFalse(stage.dialogs.isActive());
		assertFalse(stage.view.isSceneDirty());
	}

	/// A series ended by game over leaves nothing behind: the game-over dialog's OK takes its
	/// series, round and cubes off (each sits a level above the one that spawned it, and a detach
	/// removes all above), so the next series plays one round on its own board. (Seldom the
	/// random board completes all three rounds first: the series-ready dialog ends it the same way.)
	@Test
	public void aSeriesAfterGameOverPlaysOnItsOwnBoard() {
		ScreensStage stage = new ScreensStage();
		stage.play();
		// quick clicks on cubes fill the danger meter; once the board settles the game is over
		for (int i = 0; i < 20000 && stage.entity("uiDialogButton") == null; i++) {
			Cursor cursor = stage.view.getChildSprites();
			while (cursor.hasNext() && stage.level.isAddingMode()) {
				Object piece = cursor.next();
				if (piece instanceof PooledBody) {
					((PooledBody) piece).onClick();
					break;
				}
			}
			cursor.delete();
			stage.step();
		}
		stage.click("uiDialogButton");
		stage.step(3);
		assertEquals(0, stage.count(ReelCursor.class) + stage.count(TileLayer.class) + stage.count(GridEntity.class));

		stage.click("uiSeriesButton");
		stage.choose("play", "true");
		stage.step(3);
		stage.choose("close", "true");
		stage.step(300);
		assertTrue(stage.level.isAddingMode());
		assertEquals(1, stage.count(ReelCursor.class));
		assertEquals(1, stage.count(TileLayer.class));
	}
}
