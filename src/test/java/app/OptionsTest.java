package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.blast.data.Settings;

/// In play, the options button (ModeSwitchView, first mode) pauses the game and opens the options
/// dialog with the settings as its checkbox variables. Switched off and confirmed, they are the
/// game's settings, and take effect: with hints off the help sprite (AnimatedSprite) no longer
/// shows. The dialog closes and the game goes on.
/// Full reset (its reset line) starts the game over with the pack's settings.
/// Disabled while open (as LevelController.setControlsEnabled disables the controls), the
/// options close and the game resumes.
public class OptionsTest {

	@Test
	public void switchedOffOptionsTakeEffect() {
		ScreensStage stage = new ScreensStage();
		stage.play();
		AnimatedSprite help = (AnimatedSprite) stage.entity("uiHelp");
		assertTrue(help.isActive());

		stage.click("uiOptionsButton");
		assertTrue(stage.dialogs.isActive() && stage.view.isSceneDirty());
		assertEquals("true", stage.variable("sound"));
		assertEquals("true", stage.variable("hints"));
		stage.choose("sound", "false");
		stage.choose("hints", "false");
		stage.choose("apply", "true");
		stage.step();

		Settings settings = stage.level.getLevelData();
		assertFalse(settings.soundEnabled);
		assertFalse(settings.animationsEnabled);
		assertTrue(settings.musicEnabled && settings.vibrationEnabled);
		assertFalse(help.isActive());
		assertFalse(stage.dialogs.isActive());
		assertFalse(stage.view.isSceneDirty());
	}

	/// Full reset restarts the first scene (SceneController.restart): the game is back at its
	/// start, waiting for a series, with the pack's settings.
	@Test
	public void fullResetStartsOver() {
		ScreensStage stage = new ScreensStage();
		stage.play();
		stage.click("uiOptionsButton");
		stage.choose("sound", "false");
		stage.choose("apply", "true");
		stage.step();
		assertFalse(stage.level.getLevelData().soundEnabled);

		stage.click("uiOptionsButton");
		stage.choose("reset", "true");
		stage.step(3);
		LevelController level = (LevelController) stage.entity("game");
		assertNull(level.getSeries());
		assertFalse(level.isAddingMode());
		assertTrue(level.getLevelData().soundEnabled);
	}

	@Test
	public void disablingOpenOptionsResumes() {
		ScreensStage stage = new ScreensStage();
		stage.play();
		stage.click("uiOptionsButton");
		assertTrue(stage.dialogs.isActive() && stage.view.isSceneDirty());

		((ModeSwitchView) stage.entity("options")).disable();
		assertFalse(stage.dialogs.isActive());
		assertFalse(stage.view.isSceneDirty());
	}
}
