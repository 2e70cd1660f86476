/*
 * Reads the public fields of a nested sample class through ClassMembers and checks the resulting
 * map of field name to declared type, deleting the members object afterwards.
 */
package neat.reflect.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import neat.pool.PooledHashMap;
import neat.pool.PooledString;

/// The reflection cache lists a class's public fields with their types, by field name.
public class ClassMembersTest {

	public static class Sample {
		public int width;
		public int height;
		public String label;
	}

	@Test
	public void fieldTypesByName() {
		ClassMembers members = ClassMembers.obtain(Sample.class);
		PooledHashMap types = members.getFieldTypes();
		// Sample declares exactly three public fields, so the map holds three entries.
		assertEquals(3, types.size());
		assertEquals(int.class, types.get(PooledString.of("width")));
		assertEquals(int.class, types.get(PooledString.of("height")));
		assertEquals(String.class, types.get(PooledString.of("label")));
		members.delete();
	}
}
