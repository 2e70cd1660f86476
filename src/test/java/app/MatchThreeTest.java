package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// A match of three: the round starts with a full 4x4 board whose only group of one colour is
/// three red cubes in the bottom row. Once play has started and the board is stable, the landed
/// cubes ask LevelController.tryMatch: the group is removed and scored on the score reels
/// (3 cubes x multiplier 100 / 100 = 3); the other cubes stay until they fall into the gap.
public class MatchThreeTest {

	@Test
	public void groupOfThreeIsRemovedAndScored() {
		GameStage stage = new GameStage("gbgb", "bgbg", "gbgb", "rrrg");
		stage.load();
		stage.play();
		assertEquals("gbgb/bgbg/gbgb/rrrg", stage.board());
		assertEquals(16, stage.level.getBlockCount());
		assertEquals(0, stage.level.getCreditValue());

		for (int i = 0; i < 20 && stage.level.getCreditValue() == 0; i++)
			stage.step();
		assertEquals("gbgb/bgbg/gbgb/...g", stage.board());
		assertEquals(13, stage.level.getBlockCount());
		assertEquals(3, stage.level.getCreditValue());
	}

	@Test
	public void groupOfTwoStays() {
		GameStage stage = new GameStage("gbgb", "bgbg", "gbgb", "rrbg");
		stage.load();
		stage.play();
		stage.step(20);
		assertEquals("gbgb/bgbg/gbgb/rrbg", stage.board());
		assertEquals(0, stage.level.getCreditValue());
	}

	/// Red cubes whose data sets a frame tick (lives) have no view to tick; they match all the same.
	@Test
	public void tickingCubesWithoutViewsMatch() {
		GameStage stage = new GameStage(data -> data.replace("[red = [class = app.blast.data.BlastItem] [index = \"0\"]]",
				"[red = [class = app.blast.data.BlastItem] [index = \"0\"] [lives = \"20\"]]"), false, "gbgb", "bgbg", "gbgb", "rrrg");
		stage.load();
		stage.play();
		for (int i = 0; i < 20 && stage.level.getCreditValue() == 0; i++)
			stage.step();
		assertEquals("gbgb/bgbg/gbgb/...g", stage.board());
	}
}
