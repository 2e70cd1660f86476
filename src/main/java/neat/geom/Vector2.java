/*
 * A mutable pooled 2D vector whose operations change x and y in place. It adds, subtracts and
 * multiplies component-wise, applies Matrix2 columns, and moves through a Transform2. transform
 * and inverseTransform apply the same steps in opposite orders, so one undoes the other when the
 * rotation is orthogonal.
 */
package neat.geom;

import neat.system.ManagedPool;

public class Vector2 extends Vector2Base implements Visitor, Scalable, Transformable, Movable {

	public void add(Vector2Base other) {
		x += other.x;
		y += other.y;
	}

	public void add(Coordinates other) {
		x += other.getX();
		y += other.getY();
	}

	public void subtract(Vector2Base other) {
		x -= other.x;
		y -= other.y;
	}

	public void subtract(Coordinates other) {
		x -= other.getX();
		y -= other.getY();
	}

	public void scale(float scalar) {
		x *= scalar;
		y *= scalar;
	}

	public void multiply(Vector2Base other) {
		x *= other.x;
		y *= other.y;
	}

	public void multiply(Coordinates other) {
		x *= other.getX();
		y *= other.getY();
	}

	/**
	 * Copies x and y first because both results need the old values. The result is x times xAxis
	 * plus y times yAxis; for example, (1, 0) under a 90 degree rotation becomes about (0, 1).
	 */
	public void mulMatrix(Matrix2 matrix) {
		float xx = x, yy = y;

		x = xx * matrix.xAxis.x + yy * matrix.yAxis.x;
		y = xx * matrix.xAxis.y + yy * matrix.yAxis.y;
	}

	/**
	 * Takes the dot products with each column, which inverts an orthogonal matrix; (0, 1) under
	 * the same 90 degree rotation comes back to about (1, 0).
	 */
	public void mulMatrixTransposed(Matrix2 matrix) {
		float xx = x, yy = y;

		x = xx * matrix.xAxis.x + yy * matrix.xAxis.y;
		y = xx * matrix.yAxis.x + yy * matrix.yAxis.y;
	}

	public void transform(Transform2 trans) {
		this.mulMatrix(trans.rotation);
		this.add(trans.position);
	}

	/**
	 * The subtraction must come before the transposed rotation to reverse transform's
	 * rotate-then-add.
	 */
	public void inverseTransform(Transform2 itrans) {
		this.subtract(itrans.position);
		this.mulMatrixTransposed(itrans.rotation);
	}

	private static ManagedPool pool = new ManagedPool(Vector2.class);

	public static Vector2 obtain() {
		return (Vector2) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	private static Class poolClass;

	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// decodes a scrambled string
	private static String unscramble(String value) {
		char[] characters = value.toCharArray();
		int i = 0;
		while (i < characters.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 1;
				break;
			case 1:
				key = 57;
				break;
			case 2:
				key = 109;
				break;
			case 3:
				key = 74;
				break;
			default:
				key = 12;
				break;
			}
			characters[i] ^= key;
			i++;
		}
		return new String(characters);
	}
}
