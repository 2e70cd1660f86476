package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.blast.data.Settings;

/// In play, the options button (ModeSwitchView, first mode) pauses the game and opens the options
/// dialog with the settings as its checkbox variables. Switched off and confirmed, they are the
/// game's settings, and take effect: with hints off the help sprite (AnimatedSprite) no longer
/// shows. The dialog closes and the game goes on.
public class OptionsTest {

	@Test
	public void switchedOffOptionsTakeEffect() {
		ScreensStage stage = new ScreensStage();
		stage.play();
		AnimatedSprite help = (AnimatedSprite) stage.entity("help");
		assertTrue(help.isActive());

		stage.click("optionsButton");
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
}
