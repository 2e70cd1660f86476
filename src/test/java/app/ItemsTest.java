package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import app.grid.ObjectGrid;
import app.scene.Entity;
import neat.pool.Cursor;
import neat.pool.PooledString;

/// The items in play: a round drops the items that its data weights, and each item does its job
/// when the player clicks it (TileLayer.pressAt hands the click to the piece as onClick).
public class ItemsTest {

	/// A series of one round on a board of columns x rows; the round refills with the two cubes
	/// and the items its effect table weights.
	private static String series(int columns, int rows, String weights) {
		return "[series = [class = app.blast.data.Tooltip] [icon = \"one\"] [tip = [one = [class = neat.binding.LayoutNode] [handle = \"round\"]]]]\n"
				+ "[round = [class = app.blast.data.BonusPiece] [elapsed = 2] [target = -1] [stage = -1] [sprite = [handle = \"layer\"]]"
				+ " [effect = [class = app.blast.data.CubeTheme] " + weights + "]]\n"
				+ "[layer = [class = app.blast.data.ComboMeter] [textureRef = [state = " + columns + "] [flags = " + rows + "] [scale = 10] [alpha = 10]]]\n";
	}

	/// Loads the series and plays its round: play has begun (clicks count).
	private static BoardStage play(BoardStage stage) {
		stage.play();
		assertTrue(stage.level.isAddingMode(), "in play");
		stage.level.getRound().prepare();
		return stage;
	}

	private static BoardStage play(int columns, int rows) {
		return play(new BoardStage(series(columns, rows, "")));
	}

	/// The kinds of piece on a cell.
	private static Set<String> kinds(BoardStage stage, int column, int row) {
		Set<String> kinds = new HashSet<String>();
		ObjectGrid grid = stage.view.getBoard();
		Cursor cursor = grid.cellIterator(grid.indexOf(column, row));
		while (cursor.hasNext()) {
			Object piece = cursor.next();
			if (piece instanceof GridEntity && !(piece instanceof Marker))
				kinds.add(piece.getClass().getSimpleName());
		}
		cursor.delete();
		return kinds;
	}

	private static boolean alive(BoardStage stage, Entity piece) {
		boolean found = false;
		Cursor cursor = stage.view.getChildSprites();
		while (cursor.hasNext())
			found |= cursor.next() == piece;
		cursor.delete();
		return found;
	}

	@Test
	public void aRoundDropsTheItemsItWeights() {
		BoardStage stage = play(new BoardStage(series(4, 2, "[bomb = [scale = 500]] [walker = [scale = 500]]")));
		stage.level.setGravityStrength(1.0f);
		Set<String> dropped = new HashSet<String>();
		for (int i = 0; i < 15; i++) {
			stage.level.getRound().update();
			for (int column = 0; column < 4; column++) {
				dropped.addAll(kinds(stage, column, 0));
				stage.clear(column, 0);
			}
		}
		// the two cubes, and of the items only those that the round weights
		assertEquals(Set.of("PooledBody", "Bomb", "RandomWalker"), dropped);
	}

	@Test
	public void aVerticalBlastClearsItsRow() {
		BoardStage stage = play(5, 3);
		stage.fill(
				"rbrbr",
				"br.rb",
				"rbrbr");
		VerticalBlast blast = (VerticalBlast) stage.put("column", 2, 1);
		blast.setFrozen(true); // lying still, as a landed item does
		blast.onClick();
		blast.step(10);
		assertEquals("rbrbr/b.*.b/rbrbr", stage.board());
		blast.step(10);
		blast.step(10);
		assertEquals("rbrbr/...../rbrbr", stage.board());
		assertFalse(alive(stage, blast));
	}

	@Test
	public void aRandomWalkerClearsAWalkAndItsMirror() {
		BoardStage stage = play(9, 9);
		String[] rows = new String[9];
		for (int y = 0; y < 9; y++)
			rows[y] = y == 4 ? "rbrb.brbr" : y % 2 == 0 ? "rbrbrbrbr" : "brbrbrbrb";
		stage.fill(rows);
		RandomWalker walker = (RandomWalker) stage.put("walker", 4, 4);
		walker.setFrozen(true);
		walker.onClick();
		for (int i = 0; i < 5 && alive(stage, walker); i++)
			walker.step(10);
		assertFalse(alive(stage, walker));
		// its three steps (maxSteps) walk away from its cell, each hitting the cell and its mirror
		int cleared = 0;
		for (int y = 0; y < 9; y++)
			for (int x = 0; x < 9; x++)
				if (kinds(stage, x, y).isEmpty() && (x != 4 || y != 4)) {
					cleared++;
					assertTrue(kinds(stage, 8 - x, 8 - y).isEmpty(), "mirror of " + x + "," + y);
					assertTrue(Math.abs(x - 4) + Math.abs(y - 4) <= 3, x + "," + y);
				}
		assertEquals(6, cleared, stage.board());
	}

	@Test
	public void aTowerGivesTheRewardThatItsWeightsPick() {
		BoardStage stage = play(new BoardStage(series(3, 3, "")
				+ "[meterTower = [class = app.data.TowerData] [meterWeight = 1]]\n"
				+ "[bonusTower = [class = app.data.TowerData] [firstBonusWeight = 1] [firstBonus = 7]]\n"
				+ "[score = [class = app.blast.data.Animation] [duration = 99999]]\n",
				"[reelSet = [handle = \"score\"]]"));
		stage.view.spawn(stage.load("score"));
		Gauge meter = (Gauge) stage.view.getEntity(PooledString.of("meter"));

		// the item: the tower turns into the block it names (a bomb)
		Tower tower = (Tower) stage.put("tower", 1, 1);
		tower.onClick();
		assertFalse(alive(stage, tower));
		assertEquals(Set.of("Bomb"), kinds(stage, 1, 1));

		// the meter: the danger meter empties
		meter.add(90);
		assertTrue(meter.isNearlyFull());
		tower = (Tower) stage.view.spawn(stage.load("meterTower"));
		tower.onClick();
		assertFalse(meter.isNearlyFull());

		// a bonus: credit on the score reels
		tower = (Tower) stage.view.spawn(stage.load("bonusTower"));
		tower.onClick();
		assertEquals(7, stage.level.getCreditValue());
	}

	@Test
	public void aTurretTurnsGravity() {
		BoardStage stage = play(3, 3);
		Turret turret = (Turret) stage.put("turret", 1, 1);
		turret.prepare(); // as the scene does on its first step: it picks a way other than gravity's
		int before = stage.level.getDirection();
		turret.onClick();
		assertNotEquals(before, stage.level.getDirection());
		assertFalse(alive(stage, turret));
	}

	private static int count(String board, char colour) {
		int count = 0;
		for (char cell : board.toCharArray())
			if (cell == colour) count++;
		return count;
	}

	/// The seeker picks a colour as it steps and keeps it in its view (so it needs one: its image
	/// is read from the game's pack); a click takes every cube of that colour off the board.
	@Test
	public void aSeekerClearsTheCubesOfOneColour() {
		String start = "r.bg/gbrb/rgbr/bgrg";
		GameStage stage = new GameStage(true, start.split("/"));
		stage.images();
		stage.load();
		stage.play();
		GridEntity seeker = stage.level.createBlock(PooledString.of("seeker"));
		seeker.setPositionClamped(2, 1);
		stage.step(10);
		assertEquals(start, stage.board()); // the seeker lies in the gap
		seeker.onClick();
		String board = stage.board();
		int gone = 0;
		for (char colour : "rgb".toCharArray()) {
			int left = count(board, colour);
			assertTrue(left == 0 || left == count(start, colour), board);
			if (left == 0) gone++;
		}
		assertEquals(1, gone, board);
		assertFalse(stage.alive(seeker));
	}

	/// With one block type, the seeker's colour is the only one there is: it keeps it and the
	/// game goes on.
	@Test
	public void aSeekerWithOneColourKeepsIt() {
		GameStage stage = new GameStage(data -> data.replace("[green = [class = neat.binding.LayoutNode] [handle = \"green\"]]", "")
				.replace("[blue = [class = neat.binding.LayoutNode] [handle = \"blue\"]]", ""), false, "rrrr");
		stage.images();
		stage.load();
		stage.play();
		GridEntity seeker = stage.level.createBlock(PooledString.of("seeker"));
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> stage.step(100));
		assertTrue(stage.alive(seeker));
	}
}
