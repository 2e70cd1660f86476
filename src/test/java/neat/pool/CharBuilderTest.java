package neat.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// Text built in a CharBuilder becomes a PooledString by copy; an empty builder gives "".
public class CharBuilderTest {

	@Test
	public void emptyBuilderGivesEmptyText() {
		CharBuilder builder = CharBuilder.obtain();
		PooledString text = builder.toPooledString();
		assertEquals("", text.toString());
		builder.append("ab");
		char[] copy = new char[2];
		builder.copyChars(2, 2, copy, 0);
		builder.copyChars(0, 2, copy, 0);
		assertEquals("ab", new String(copy));
		text.delete();
		builder.delete();
	}
}
