/*
 * Checks that turning gravity moves every cube to the wall it points at. The test sets each
 * direction in turn, runs the scene until the level is stable, and compares the board text after
 * each turn. Boards are rows joined by slashes, top row first, so for downward gravity the last
 * row is the floor.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/// Gravity in each of the four directions: LevelController.setDirection (as a Turret item calls
/// it) applies gravity (applyGravity) to every FrameHandler in the scene (handleFrame); the
/// cubes (SpringBody) fall that way until the board's wall or another cube stops them. The
/// round is "no more drops" (no refill), with a blue cube at board cell 2,2 and a red one at 3,3.
public class GravityTest {

	/**
	 * Runs three fixed steps, then up to 100 more until the level reports stable. The cap stops a
	 * board that never settles from hanging the test, and the failure message is the board text.
	 */
	private static void settle(GameStage stage) {
		stage.step(3);
		for (int i = 0; i < 100 && !stage.level.isStable(); i++)
			stage.step();
		assertTrue(stage.level.isStable(), stage.board());
	}

	@Test
	public void cubesFallInEachOfTheFourDirections() {
		GameStage stage = new GameStage(true, "....", ".b..", "..r.", "....");
		stage.load();
		stage.play();
		settle(stage);
		// direction 0 (the start of every level): down
		assertEquals(LevelController.DIRECTION_DOWN, stage.level.getDirection());
		// Each cube keeps its column as it falls: blue from column 1 and red from column 2, so
		// both end side by side in the bottom row.
		assertEquals("..../..../..../.br.", stage.board());

		stage.level.setDirection(LevelController.DIRECTION_UP);
		settle(stage);
		assertEquals(".br./..../..../....", stage.board());

		stage.level.setDirection(LevelController.DIRECTION_RIGHT);
		settle(stage);
		// Moving right along the top row, red stops at the wall and blue stops against red, so
		// their order is kept: ..br.
		assertEquals("..br/..../..../....", stage.board());

		stage.level.setDirection(LevelController.DIRECTION_DOWN);
		settle(stage);
		assertEquals("..../..../..../..br", stage.board());

		stage.level.setDirection(LevelController.DIRECTION_LEFT);
		settle(stage);
		assertEquals("..../..../..../br..", stage.board());

		stage.level.setDirection(LevelController.DIRECTION_RIGHT);
		settle(stage);
		assertEquals("..../..../..../..br", stage.board());
		// After every turn both cubes are still there, so turning gravity neither merges nor loses
		// cubes.
		assertEquals(2, stage.level.getBlockCount());
	}
}
