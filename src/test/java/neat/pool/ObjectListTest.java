/*
 * Checks that an ObjectList cursor keeps its place while the list changes under it. Even values
 * are removed through the cursor, and 9 is appended when 3 is seen.
 */
package neat.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
        // 0, 2 and 4 are removed, and 9 is still reached because it was added ahead of the cursor,
        // leaving 1, 3, 5, 9.
        assertEquals("0123459", seen.toString());
        assertEquals(4, list.size());
        assertEquals(Integer.valueOf(1), list.get(0));
        assertEquals(Integer.valueOf(9), list.get(3));
        list.delete();
    }
}
