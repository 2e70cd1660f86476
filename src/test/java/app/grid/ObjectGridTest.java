package app.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import neat.pool.Cursor;

/// The board's grid: 4 columns by 3 rows of 10x10 pixel cells. A CellRegion (a rectangle in
/// pixels) names the cells it covers; objects put through it are found in each of those cells.
public class ObjectGridTest {

	private static List<Object> collect(Cursor cursor) {
		List<Object> found = new ArrayList<Object>();
		while (cursor.hasNext())
			found.add(cursor.next());
		cursor.delete();
		return found;
	}

	@Test
	public void findsObjectsByCell() {
		ObjectGrid grid = ObjectGrid.obtain();
		grid.setGridSize(4, 3);
		grid.setCellSize(10, 10);
		assertEquals(40, grid.getPixelWidth());
		assertEquals(30, grid.getPixelHeight());
		assertEquals(9, grid.indexOf(1, 2));
		assertEquals(-1, grid.indexOf(4, 0));
		assertEquals(9, grid.pixelToIndex(15, 25));
		assertEquals(-1, grid.pixelToIndex(40, 0));
		assertEquals(9, grid.indexAt(15.5f, 29.9f));

		// a region 20x10 at (5, 5) covers cells 0..2 of row 0 and 4..6 of row 1
		CellRegion wide = CellRegion.obtain();
		wide.setPosition(5, 5);
		wide.setSize(20, 10);
		assertTrue(wide.hasCell(grid));
		assertEquals(1, wide.nextCellIndex(grid, 1));
		assertEquals(4, wide.nextCellIndex(grid, 3));
		assertEquals(-1, wide.nextCellIndex(grid, 6));
		assertTrue(grid.put("a", wide));
		assertTrue(grid.putAt("b", 6));
		assertFalse(grid.putAt("b", 6));
		assertFalse(grid.putAt("c", 12));

		assertEquals(List.of("a"), collect(grid.cellIterator(1)));
		assertEquals(List.of("a", "b"), collect(grid.cellIterator(6)));
		assertEquals(List.of(), collect(grid.cellIterator(7)));

		// a query over one cell column: cells 2, 6 and 10
		CellRegion column = CellRegion.obtain();
		column.setPosition(20, 0);
		column.setSize(10, 30);
		assertEquals(List.of("a", "a", "b"), collect(grid.queryIterator(column)));
		// cells added one after another are all iterated
		CellIterator cells = (CellIterator) grid.cellIterator(1);
		cells.add(6);
		assertEquals(List.of("a", "a", "b"), collect(cells));

		// a region partly off the board has no whole place on it
		column.setPosition(35, 0);
		assertFalse(column.hasCell(grid));

		assertTrue(grid.remove("a", wide));
		assertEquals(List.of("b"), collect(grid.cellIterator(6)));
		assertEquals(List.of(), collect(grid.cellIterator(1)));
		grid.clearCells();
		assertEquals(List.of(), collect(grid.cellIterator(6)));
		column.delete();
		wide.delete();
		grid.delete();
	}
}
