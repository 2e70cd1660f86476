package neat.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/// Board cells are found by flooring positions; whole numbers are their own floor.
public class FloatMathTest {

	@Test
	public void floorAndRoundOnBothSides() {
		assertEquals(2, FloatMath.floor(2.0f));
		assertEquals(2, FloatMath.floor(2.7f));
		assertEquals(-2, FloatMath.floor(-2.0f));
		assertEquals(-3, FloatMath.floor(-2.5f));
		assertEquals(3, FloatMath.round(2.5f));
		assertEquals(-2, FloatMath.round(-2.5f));
		assertEquals(-3, FloatMath.round(-2.6f));
	}
}
