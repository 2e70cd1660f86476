package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import neat.pool.Cursor;
import neat.pool.ObjectList;

/// The board's rules: a group is the cubes of one colour that touch side by side (the flood fill
/// of GridEntity.start), a bomb clears the cells around it, a line blast clears its row; the
/// round's bounds are those of its board.
public class BoardTest {

	/// The flood fill as LevelController.collectGroup runs it: start on the piece, then clear the marks.
	private static Set<Object> group(GridEntity piece) {
		ObjectList list = ObjectList.obtain();
		((Playable) piece).start(list, ((Playable) piece).getState(), false);
		Set<Object> found = new HashSet<Object>();
		Cursor cursor = list.iterator();
		while (cursor.hasNext()) {
			Playable member = (Playable) cursor.next();
			found.add(member);
			member.clearGroupMark();
		}
		cursor.delete();
		list.delete();
		return found;
	}

	@Test
	public void floodFillFindsAGroupAndNothingBeyondIt() {
		BoardStage stage = new BoardStage("");
		stage.grid(4, 3);
		GridEntity[][] p = stage.fill(
				"rrbr",
				"brbr",
				"rbbr");
		assertEquals(Set.of(p[0][0], p[0][1], p[1][1]), group(p[0][0]));
		assertEquals(Set.of(p[0][2], p[1][2], p[2][2], p[2][1]), group(p[2][1]));
		assertEquals(Set.of(p[0][3], p[1][3], p[2][3]), group(p[1][3]));
		assertEquals(Set.of(p[1][0]), group(p[1][0]));
		assertEquals(Set.of(p[2][0]), group(p[2][0]));
		// the same again: the marks of the last fill are cleared
		assertEquals(Set.of(p[0][0], p[0][1], p[1][1]), group(p[1][1]));

		assertTrue(stage.level.isMatchGroup((Playable) p[0][1]));
		assertFalse(stage.level.isMatchGroup((Playable) p[2][0]));
		assertFalse(stage.level.isMatchGroup((Playable) p[1][0]));
	}

	@Test
	public void aBombClearsItsRadius() {
		BoardStage stage = new BoardStage("");
		stage.grid(7, 7);
		stage.fill(
				"rbrbrbr",
				"brbrbrb",
				"rbrbrbr",
				"brb.brb",
				"rbrbrbr",
				"brbrbrb",
				"rbrbrbr");
		Bomb bomb = (Bomb) stage.put("bomb", 3, 3);
		assertEquals("rbrbrbr/brbrbrb/rbrbrbr/brb*brb/rbrbrbr/brbrbrb/rbrbrbr", stage.board());
		bomb.onTrigger(null);
		assertEquals("rbrbrbr/br...rb/r.....r/b.....b/r.....r/br...rb/rbrbrbr", stage.board());
	}

	/// The round's bounds on cells higher than wide (10x12 pixels): a point in the board's bottom
	/// row is on it, one in the wall row above the board is not.
	@Test
	public void boundsOnCellsHigherThanWide() {
		GameStage stage = new GameStage(data -> data.replace("[alpha = \"10\"]", "[alpha = \"12\"]"), false, "gbgb", "bgbg", "gbgb", "rrbg");
		stage.load();
		TileLayer round = stage.level.getRound();
		assertTrue(round.containsPoint(15, 59));
		assertFalse(round.containsPoint(15, 11));
	}

	/// The round's overlay canvas is optional: a board without it plays (its cubes have no views).
	@Test
	public void aBoardWithoutItsCanvasPlays() {
		GameStage stage = new GameStage(data -> data.replace("[overlaySprite = [handle = \"canvas\"]]", ""), false,
				"gbgb", "bgbg", "gbgb", "rrrg");
		stage.load();
		stage.play();
		assertTrue(stage.level.isAddingMode());
	}
}
