/*
 * A Vector2 with length, dot product and difference helpers and its own ManagedPool, separate from
 * Vector2's pool. obtain, acquire and obtainDisplacement all return an instance from that pool,
 * and delete returns it there.
 */
package neat.geom;

import neat.system.ManagedPool;

public class Displacement extends Vector2 {

	/**
	 * The result is right minus left; left (1, 2) and right (4, 6) give (3, 4).
	 */
	public void setDifference(Vector2 left, Vector2 right) {
		copyFrom(right);
		subtract(left);
	}
	
	/**
	 * Avoids the square root, which makes it suited to comparing lengths.
	 */
	public float lengthSquared() {
		return x * x + y * y;
	}

	/**
	 * For (3, 4) this gives 5.
	 */
	public float length() {
		return (float) Math.sqrt(lengthSquared());
	}
	
	public float dot(Coordinates other) {
		return x * other.getX() + y * other.getY();
	}

	/**
	 * Returns a pooled Point filled by setDirection; the caller must delete it.
	 */
	public Point toDirection() {
		Point outVec = Point.obtain();
		outVec.setDirection(this);
		return outVec;
	}

	private static ManagedPool displacementPool = new ManagedPool(Displacement.class);

	public static Displacement obtainDisplacement() {
		return (Displacement) displacementPool.acquireInstance();
	}

	public static Displacement obtain() {
		return obtainDisplacement();
	}

	public static Displacement acquire() {
		return obtainDisplacement();
	}

	public void delete() {
		displacementPool.releaseInstance(this);
	}

	private static Class displacementClass;

	static Class loadDisplacementClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// decodes a scrambled string
	private static String unscrambleDisplacement(String value) {
		char[] characters = value.toCharArray();
		int i = 0;
		while (i < characters.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 94;
				break;
			case 1:
				key = 53;
				break;
			case 2:
				key = 86;
				break;
			case 3:
				key = 63;
				break;
			default:
				key = 47;
				break;
			}
			characters[i] ^= key;
			i++;
		}
		return new String(characters);
	}
}
