/*
 * Checks how a level series runs. The series helper builds text for two rounds that share one
 * board layer, and play loads it and checks the grid size. The tests walk the series cursor round
 * by round with showResults and step(0), repeat refills to show they never form a ready-made
 * group, and trace a horizontal blast step by step until it removes itself.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.blast.data.Tooltip;
import app.grid.ObjectGrid;
import app.scene.Entity;
import neat.pool.Cursor;

/// A level series (a Tooltip, played by a ReelCursor) lists its rounds (BonusPieces, each played
/// by a TileLayer on a board of its own size). The LevelController loads it, plays a round, and
/// moves on round by round; a round refills its board and its items clear cells in play.
public class LevelSeriesTest {

	/// A series of two rounds, "one" played twice and "two" once, on a board of columns x rows.
	private static String series(int columns, int rows) {
		// Both rounds use the same layer, so both run on a board of the given columns and rows.
		return "[series = [class = app.blast.data.Tooltip] [icon = \"one\"]\n"
				+ "  [tip = [one = [class = neat.binding.LayoutNode] [handle = \"roundOne\"]] [two = [class = neat.binding.LayoutNode] [handle = \"roundTwo\"]]]]\n"
				+ "[roundOne = [class = app.blast.data.BonusPiece] [speed = 2] [elapsed = 2] [target = -1] [stage = -1] [sprite = [handle = \"layer\"]]]\n"
				+ "[roundTwo = [class = app.blast.data.BonusPiece] [speed = 1] [elapsed = 2] [target = -1] [stage = -1] [sprite = [handle = \"layer\"]]]\n"
				+ "[layer = [class = app.blast.data.ComboMeter] [textureRef = [state = " + columns + "] [flags = " + rows + "] [scale = 10] [alpha = 10]]]\n";
	}

	/// Loads the series and plays its first round: the board is laid out and play has begun.
	private static BoardStage play(int columns, int rows) {
		BoardStage stage = new BoardStage(series(columns, rows));
		stage.play();
		assertTrue(stage.level.isAddingMode(), "in play");
		stage.level.getRound().prepare();
		ObjectGrid grid = stage.view.getBoard();
		// Reading the size back from the view's grid confirms that columns and rows reached the
		// board.
		assertEquals(columns, grid.getCols());
		assertEquals(rows, grid.getRows());
		return stage;
	}

	@Test
	public void theSeriesAdvances() {
		BoardStage stage = new BoardStage(series(3, 3));
		stage.level.loadLevel((Tooltip) stage.load("series"));
		// step(0) moves no time forward, but after it the controller has a current round: roundOne
		// at offset 0.
		stage.level.step(0);
		ReelCursor cursor = stage.level.getSeries();
		TileLayer first = stage.level.getRound();
		assertEquals("roundOne", first.getNode().toString());
		assertEquals(0, cursor.getOffset());

		// "one" is played twice, then "two"; the offset counts the rounds played
		stage.level.showResults();
		stage.level.step(0);
		assertEquals(1, cursor.getOffset());
		assertEquals("roundOne", stage.level.getRound().getNode().toString());
		stage.level.showResults();
		stage.level.step(0);
		assertEquals(2, cursor.getOffset());
		assertEquals("roundTwo", stage.level.getRound().getNode().toString());
		// The second round is a new TileLayer, not the first one reused.
		assertNotSame(first, stage.level.getRound());

		// no round after the last
		assertFalse(cursor.advance());
		// Once past the last round, advance returns false and the offset stays at 2.
		assertEquals(2, cursor.getOffset());
	}

	@Test
	public void aRefillNeverMakesAnInstantMatch() {
		BoardStage stage = play(2, 3);
		stage.fill(
				"..",
				"rr",
				"rb");
		// gravity pulls down: the round refills the top row, where a red cube would make a group of four
		stage.level.setGravityStrength(1.0f);
		for (int i = 0; i < 20; i++) {
			stage.level.getRound().update();
			assertEquals("bb/rr/rb", stage.board());
			stage.clear(0, 0);
			stage.clear(1, 0);
			assertEquals("../rr/rb", stage.board());
		}
	}

	@Test
	public void aLineBlastClearsItsLine() {
		BoardStage stage = play(5, 5);
		stage.fill(
				"rbrbr",
				"brbrb",
				"rb.br",
				"brbrb",
				"rbrbr");
		// The blast goes into the gap at the centre cell, column 2, row 2.
		HorizontalBlast blast = (HorizontalBlast) stage.put("row", 2, 2);
		// a clicked item goes off once it lies still (settled); it is frozen here, as the round's
		// end leaves the bodies, in place of falling onto a floor through the scene's physics
		blast.setFrozen(true);
		blast.onClick();
		// HorizontalBlast spreads from its cell along the y axis, one cell a step each way
		blast.step(10);
		assertEquals("rbrbr/br.rb/rb*br/br.rb/rbrbr", stage.board());
		blast.step(10);
		// The second step clears rows 0 and 4. The blast's own cell is still marked *.
		assertEquals("rb.br/br.rb/rb*br/br.rb/rb.br", stage.board());
		// past the board's edge on both sides: it has nothing left to hit and goes
		blast.step(10);
		// The third step finds no cells left in its column, clears its own cell and takes the
		// blast off the scene.
		assertEquals("rb.br/br.rb/rb.br/br.rb/rb.br", stage.board());
		boolean left = false;
		Cursor cursor = stage.view.getChildSprites();
		while (cursor.hasNext())
			left |= ((Entity) cursor.next()) == blast;
		cursor.delete();
		assertFalse(left, "the blast is gone once its line is cleared");
	}
}
