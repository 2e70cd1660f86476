/*
 * Drives a three-reel score display directly. The reels are spawned from the score animation data,
 * credit is awarded through the level, and the reels are stepped in 50 ms ticks. After each tick
 * their private stops array is read back by reflection.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

/// The score reels (a ReelSet, one reel per digit of its maximum) count a score in: coins awarded
/// through the LevelController are added to the credit, and the reels roll one step at a time,
/// each digit towards its place in the credit, until they show it.
/// A reel's digits are the frames of an image animation, which is looked up under a hidden (blank)
/// suffix and so never exists: every image is one frame. The test reads the digits the reels stop
/// on, which redraw() turns into frame indices.
public class ScoreReelsTest {

	/**
	 * Three easing entries, each a reel, give three digits. The stops are held units first, so a
	 * credit of 123 reads as {3, 2, 1}.
	 */
	private static final String REELS = "[score = [class = app.blast.data.Animation] [duration = 999] [speed = 0.01]\n"
			+ "  [easing = [0 = [class = neat.binding.LayoutNode] [handle = \"reel\"]] [1 = [class = neat.binding.LayoutNode] [handle = \"reel\"]]"
			+ " [2 = [class = neat.binding.LayoutNode] [handle = \"reel\"]]]]\n"
			+ "[reel = [class = app.scene.view.items.ItemTextNode]]\n";

	private static int[] digits(ReelSet reels) throws Exception {
		// stops is private, so it is read by reflection. The copy is cloned so that later steps
		// cannot change the array being checked.
		Field stops = ReelSet.class.getDeclaredField("stops");
		stops.setAccessible(true);
		return ((int[]) stops.get(reels)).clone();
	}

	@Test
	public void theReelsCountAScoreIn() throws Exception {
		BoardStage stage = new BoardStage(REELS, "[reelSet = [handle = \"score\"]]");
		ReelSet reels = (ReelSet) stage.view.spawn(stage.load("score"));
		reels.prepare();
		assertArrayEquals(new int[] { 0, 0, 0 }, digits(reels));

		stage.level.awardCoins(123, 0, 0);
		assertEquals(123, stage.level.getCreditValue());
		reels.step(50);
		// A single 50 ms step is half a reel step, so no digit has moved yet.
		assertArrayEquals(new int[] { 0, 0, 0 }, digits(reels), "a reel takes 100 ms a step");

		// the units reel passes 1 and 2 on its way to 3: one digit at a time
		int[] units = new int[4];
		for (int i = 0; i < 40; i++) {
			reels.step(50);
			units[digits(reels)[0]]++;
		}
		assertArrayEquals(new int[] { 3, 2, 1 }, digits(reels));
		for (int digit = 1; digit <= 3; digit++)
			assertEquals(true, units[digit] > 0, "the units reel showed " + digit);

		// a second award counts on from there, wrapping the units reel past 9
		stage.level.awardCoins(9, 0, 0);
		// 123 + 9 = 132. The units reel goes from 3 to 2 by wrapping past 9 while the tens reel
		// goes from 2 to 3, and eighty ticks give time for the longer roll.
		assertEquals(132, stage.level.getCreditValue());
		for (int i = 0; i < 80; i++)
			reels.step(50);
		assertArrayEquals(new int[] { 2, 3, 1 }, digits(reels));
	}
}
