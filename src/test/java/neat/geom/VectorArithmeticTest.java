/*
 * Checks the pooled vector types of the geometry package against hand-worked sums, normalising,
 * differences, scaling and rotation, and deletes every obtained object at the end of each test.
 */
package neat.geom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class VectorArithmeticTest {

	@Test
	public void addAndSubtractAcrossVectorKinds() {
		Vector2 v = Vector2.obtain();
		v.set(1.0f, 2.0f);
		Displacement d = Displacement.obtain();
		d.set(3.0f, 5.0f);

		v.add(d);
		assertEquals(4.0f, v.getX());
		assertEquals(7.0f, v.getY());

		// a point takes a displacement as a direction (setDirection)
		Point p = Point.obtain();
		d.set(3.0f, 4.0f);
		// Setting a point from a displacement normalises it: (3, 4) has length 5, so p becomes
		// (0.6, 0.8).
		p.set(d);
		assertEquals(0.6f, p.getX(), 1e-6f);
		assertEquals(0.8f, p.getY(), 1e-6f);

		v.subtract(p);
		assertEquals(3.4f, v.getX(), 1e-5f);
		assertEquals(6.2f, v.getY(), 1e-5f);

		// d still holds (3, 4), so subtracting v = (3.4, 6.2) leaves (-0.4, -2.2).
		d.subtract(v);
		assertEquals(-0.4f, d.x, 1e-5f);
		assertEquals(-2.2f, d.y, 1e-5f);

		v.set(p);
		assertEquals(0.6f, v.x, 1e-6f);
		assertEquals(0.8f, v.y, 1e-6f);

		p.delete();
		d.delete();
		v.delete();
	}

	@Test
	public void differenceLengthAndScale() {
		Vector2 a = Vector2.obtain();
		a.set(1.0f, 1.0f);
		Vector2 b = Vector2.obtain();
		b.set(4.0f, 5.0f);
		Displacement d = Displacement.acquire();
		// The difference runs from a to b: (4 - 1, 5 - 1) = (3, 4), whose length is 5.
		d.setDifference(a, b);
		assertEquals(3.0f, d.x);
		assertEquals(4.0f, d.y);
		assertEquals(5.0f, d.length());
		assertEquals(25.0f, d.dot(d));

		d.scale(2.0f);
		assertEquals(6.0f, d.x);
		assertEquals(8.0f, d.y);

		d.delete();
		b.delete();
		a.delete();
	}

	@Test
	public void builtVectorsMove() {
		VectorBuilder builder = VectorBuilder.obtain();
		builder.x = 1.0f;
		builder.y = -2.0f;
		FixedVector direction = builder.toFixed();
		builder.delete();

		MutableVector position = MutableVector.obtain();
		position.set(10, 20);
		MutableVector step = MutableVector.obtain();
		step.set(direction);
		step.scale(3.0f);
		// The direction (1, -2) scaled by 3 is (3, -6), which moves (10, 20) to (13, 14).
		position.add(step);
		assertEquals(13.0f, position.x);
		assertEquals(14.0f, position.y);

		step.delete();
		position.delete();
		direction.delete();
	}

	/// A quarter turn maps (1, 0) to (0, 1), whether a vector or a point is turned.
	@Test
	public void rotationTurnsVectorsAndPoints() {
		Angle quarter = Angle.obtain();
		quarter.setAngle(90.0f);
		Matrix2 turn = quarter.toMatrix();
		Vector2 v = Vector2.obtain();
		v.set(1.0f, 0.0f);
		v.mulMatrix(turn);
		assertEquals(0.0f, v.getX(), 1e-6f);
		assertEquals(1.0f, v.getY(), 1e-6f);
		// A rotation's transpose is its inverse, so this turns v back to (1, 0).
		v.mulMatrixTransposed(turn);
		assertEquals(1.0f, v.getX(), 1e-6f);
		assertEquals(0.0f, v.getY(), 1e-6f);

		Point p = Point.obtain();
		p.multiplyLeft(turn);
		assertEquals(0.0f, p.getX(), 1e-6f);
		assertEquals(1.0f, p.getY(), 1e-6f);

		// turning twice is a half turn
		Matrix2 twice = Matrix2.obtain();
		twice.copyFrom(turn);
		twice.mulMatrix(turn);
		// v is (1, 0) again here, so the half turn takes it to (-1, 0).
		v.mulMatrix(twice);
		assertEquals(-1.0f, v.getX(), 1e-6f);
		assertEquals(0.0f, v.getY(), 1e-6f);
		p.delete();
		v.delete();
		twice.delete();
		turn.delete();
		quarter.delete();
	}
}
