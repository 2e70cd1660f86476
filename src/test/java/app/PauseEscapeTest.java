package app;

import static java.awt.event.KeyEvent.VK_ESCAPE;
import static java.awt.event.KeyEvent.VK_P;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.blast.data.Panel3;
import app.data.BonusData;
import neat.pool.PooledString;

/// The pause screen (the LevelController's bonus.pauseScreen) pauses the scene and opens its
/// dialog; Escape resumes the game and closes the dialog, other keys leave it paused.
/// Nothing in the tree calls PauseScreen.pause(), so the test calls it.
/// When the level lets go of its input (LevelController.detachInputLayer), the paused game
/// resumes as well.
/// In play, LevelController.pauseGame queues the paused message; resumeGame takes it off the
/// queue, so it does not show once the game goes on.
public class PauseEscapeTest {

	static PauseScreen pauseScreen(DialogStage stage) {
		Panel3 pauseData = Panel3.obtain();
		pauseData.handle = PooledString.of("pause");
		pauseData.backdrop = DialogStage.node(null, DialogStage.program("[wait = \"-1\"]"));
		stage.view.spawn(pauseData);
		BonusData bonus = (BonusData) BonusData.newShadow();
		bonus.pauseScreen = DialogStage.node("pause", null);
		stage.levelData.bonus = bonus;
		return stage.level.getPauseScreen();
	}

	@Test
	public void escapeResumes() {
		DialogStage stage = new DialogStage();
		PauseScreen pause = pauseScreen(stage);

		pause.pause();
		assertFalse(pause.isFinished());
		assertTrue(stage.view.isSceneDirty());
		assertTrue(stage.dialogs.isActive() && stage.dialogs.hasSession());

		stage.press(VK_P);
		assertFalse(pause.isFinished());
		assertTrue(stage.view.isSceneDirty());

		stage.press(VK_ESCAPE);
		assertTrue(pause.isFinished());
		assertFalse(stage.view.isSceneDirty());
		assertFalse(stage.dialogs.isActive() || stage.dialogs.hasSession());
	}

	@Test
	public void detachingTheLevelResumes() {
		DialogStage stage = new DialogStage();
		PauseScreen pause = pauseScreen(stage);
		pause.pause();
		assertTrue(stage.view.isSceneDirty());

		stage.level.detachInputLayer();
		assertFalse(stage.view.isSceneDirty());
		assertFalse(stage.dialogs.isActive() || stage.dialogs.hasSession());
	}

	@Test
	public void resumingTakesThePausedMessageOffTheQueue() {
		GameStage stage = new GameStage("gbgb", "bgbg", "gbgb", "rbrg");
		stage.load();
		stage.play();
		stage.level.pauseGame();
		stage.level.resumeGame();
		stage.step();
		assertNull(stage.level.getPlayScreen().getActive());
	}

	/// A level whose data has messages but no message screen starts play, pauses and resumes.
	@Test
	public void playWithoutAMessageScreen() {
		GameStage stage = new GameStage(data -> data.replace("[playScreen = [handle = \"messages\"]] ", ""), false,
				"gbgb", "bgbg", "gbgb", "rbrg");
		stage.load();
		stage.play();
		stage.step();
		assertTrue(stage.level.isAddingMode());
		stage.level.pauseGame();
		stage.level.resumeGame();
	}
}
