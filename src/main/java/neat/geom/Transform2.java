/*
 * A rigid 2D transform made of a position Displacement and a rotation Matrix2; transform applies
 * it as rotate-then-translate and inverseTransform undoes it. The instance owns both parts: reuse
 * obtains them from their pools, recycle deletes them, and copyFrom copies their values rather
 * than the references.
 */
package neat.geom;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class Transform2 implements Transformable, Movable, PoolableObject {

	public void copyFrom(Transform2 other) {
		position.copyFrom(other.position);
		rotation.copyFrom(other.rotation);
	}

	public void mulMatrix(Matrix2 matrix) {
		position.mulMatrix(matrix);
		rotation.mulMatrix(matrix);
	}

	public void mulMatrixTransposed(Matrix2 matrix) {
		position.mulMatrixTransposed(matrix);
		rotation.mulMatrixTransposed(matrix);
	}

	// applies the other transform after this one
	public void transform(Transform2 other) {
		mulMatrix(other.rotation);
		position.add(other.position);
	}

	// undoes the other transform
	public void inverseTransform(Transform2 other) {
		position.subtract(other.position);
		mulMatrixTransposed(other.rotation);
	}

	public Displacement position = null;
	public Matrix2 rotation = null;

	private static ManagedPool pool = new ManagedPool(Transform2.class);

	/**
	 * Resets position to zero and rotation to identity, so a pooled transform starts as the
	 * identity.
	 */
	public static Transform2 obtain() {
		Transform2 out = (Transform2) pool.acquireInstance();

		out.position.setZero();
		out.rotation.setIdentity();
		return out;
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		position = Displacement.obtainDisplacement();
		rotation = Matrix2.obtain();
	}

	/**
	 * After recycle, both fields are null until reuse runs again.
	 */
	public void recycle() {
		position.delete();
		position = null;

		rotation.delete();
		rotation = null;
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
				key = 87;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 54;
				break;
			case 3:
				key = 92;
				break;
			default:
				key = 4;
				break;
			}
			characters[i] ^= key;
			i++;
		}
		return new String(characters);
	}
}
