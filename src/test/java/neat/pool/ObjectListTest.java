package neat.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ObjectListTest {

    @Test
    public void iteratorFollowsTheListWhileItChanges() {
        ObjectList list = ObjectList.obtain();
        for (int i = 0; i < 6; i++) {
            list.add(Integer.valueOf(i));
        }
        StringBuilder seen = new StringBuilder();
        Cursor it = list.iterator();
        while (it.hasNext()) {
            Integer value = (Integer) it.next();
            seen.append(value);
            if (value.intValue() % 2 == 0) {
                it.remove();
            }
            if (value.intValue() == 3) {
                list.add(Integer.valueOf(9));
            }
        }
        it.delete();
        assertEquals("0123459", seen.toString());
        assertEquals(4, list.size());
        assertEquals(Integer.valueOf(1), list.get(0));
        assertEquals(Integer.valueOf(9), list.get(3));
        list.delete();
    }

    /// A slot list keeps the slots of removed items empty; its cursor skips them. Asking for
    /// the next item between next() and remove() must not move the cursor off the current one.
    @Test
    public void slotCursorKeepsItsCurrentItemAcrossHasNext() {
        IndexedSlotList list = IndexedSlotList.obtain();
        list.add("a");
        list.add("b");
        list.add("c");
        list.removeAt(1);
        Cursor it = list.iterator();
        assertEquals("a", it.next());
        assertTrue(it.hasNext());
        assertEquals("a", it.current());
        it.remove();
        assertEquals(null, list.get(0));
        assertEquals("c", list.get(2));
        assertEquals("c", it.next());
        assertFalse(it.hasNext());
        it.delete();
    }

    /// Columns put back into a grid whose array is still large enough move in place: each
    /// row's cells right of the new columns must keep their values.
    @Test
    public void insertingColumnsInPlaceKeepsTheCells() {
        IntGrid grid = IntGrid.obtain();
        grid.setSize(3, 2);
        for (int i = 0; i < 6; i++) {
            grid.cells[i] = i + 1;
        }
        grid.removeColumns(0, 1);
        grid.insertColumns(1, 1);
        assertEquals(3, grid.width);
        assertEquals(2, grid.cells[grid.cellIndex(0, 0)]);
        assertEquals(3, grid.cells[grid.cellIndex(2, 0)]);
        assertEquals(5, grid.cells[grid.cellIndex(0, 1)]);
        assertEquals(6, grid.cells[grid.cellIndex(2, 1)]);
        grid.delete();
    }
}
