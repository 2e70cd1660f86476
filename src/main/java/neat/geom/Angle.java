/*
 * Holds a single float angle in degrees and converts it to and from rotation matrices; toMatrix
 * and setFromMatrix round-trip through Matrix2.setRotation and angleOf. The arithmetic methods
 * change the angle in place without wrapping it to any range. Instances come from a ManagedPool,
 * and reuse zeroes the value.
 */
package neat.geom;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

// angle in degrees; right direction along x-axis; counterclockwise
public class Angle implements PoolableObject {

	public void setAngle(float angle) {
		this.angle = angle;
	}
	
	public void reset() {
		angle = 0.0f;
	}

	/**
	 * Returns a pooled Matrix2 that the caller must delete.
	 */
	public Matrix2 toMatrix() {
		Matrix2 matrix = Matrix2.obtain();
		matrix.setRotation(this);
		return matrix;
	}

	/**
	 * The y component is negated because angleOf returns negative angles for positive y. For a 90
	 * degree rotation xAxis is about (0, 1), so angleOf(0, -1) gives +90.
	 */
	public void setFromMatrix(Matrix2 matrix) {
		// assumes: orthogonal matrix; right=0deg; upward=positive
		angle = angleOf(matrix.xAxis.x, -matrix.xAxis.y);
	}

	/**
	 * No wrapping is done: adding 90 to 300 leaves 390.
	 */
	public void addAngle(float other) {
		angle += other;
	}

	public void add(Angle other) {
		angle += other.angle;
	}

	public void subtractAngle(float other) {
		angle -= other;
	}

	public void subtract(Angle other) {
		angle -= other.angle;
	}

	public void scale(float scalar) {
		angle *= scalar;
	}

	
	
	public static float toRadians(float deg) {
		return (deg * 3.1415927f) / 180.0f;
	}

	public static float toDegrees(float rad) {
		return (rad * 180.0f) / 3.1415927f;
	}

	/**
	 * Takes acos(x / length), which lies in 0..180, and negates it when y is positive, so results
	 * span -180..180 and positive y gives negative angles. For example, (0, 1) gives -90 and (-1,
	 * 0) gives 180. A vector shorter than epsilon yields 0, and results within epsilon of 0 snap
	 * to 0.
	 */
	public static float angleOf(float xCoordinate, float yCoordinate) {
		
		float magnitude = (float) Math.sqrt(xCoordinate * xCoordinate + yCoordinate * yCoordinate);
		
		float angleInDeg;
		
		float epsilon = 0.00000001f;
		if (magnitude < epsilon) {
			angleInDeg = 0.0f;
		} else {
			angleInDeg = toDegrees((float) Math.acos(xCoordinate / magnitude));
			if (yCoordinate > 0.0f) {
				angleInDeg = -angleInDeg;
			}
			
			if (angleInDeg > -epsilon && angleInDeg < epsilon) {
				angleInDeg = 0.0f;
			}
		}
		
		return angleInDeg;
	}

	
	
	public float angle;

	// pooling
	private static ManagedPool pool = new ManagedPool(Angle.class);

	public static Angle obtain() {
		return (Angle) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		angle = 0.0f;
	}

	public void recycle() {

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
				key = 45;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 37;
				break;
			default:
				key = 106;
				break;
			}
			characters[i] ^= key;
			i++;
		}
		return new String(characters);
	}
}
