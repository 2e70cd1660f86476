/*
 * A 2x2 matrix stored as two Point columns, xAxis and yAxis, which Vector2.mulMatrix treats as the
 * images of the unit x and y vectors. setRotation builds a counterclockwise rotation from an
 * Angle, and toAngle reads one back. obtain hands out pooled matrices already set to identity.
 */
package neat.geom;

import neat.system.ManagedPool;
import neat.system.Releasable;

public class Matrix2 implements Transformable, Releasable {

	public void setIdentity() {
		xAxis.x = 1.0f;
		xAxis.y = 0.0f;
		yAxis.x = 0.0f;
		yAxis.y = 1.0f;
	}

	/**
	 * For 90 degrees, xAxis becomes about (0, 1) and yAxis about (-1, 0), so the unit x vector
	 * turns to point up.
	 */
	public void setRotation(Angle rotationDir) {
		float sinus = (float) Math.sin(Angle.toRadians(rotationDir.angle));
		float cosin = (float) Math.cos(Angle.toRadians(rotationDir.angle));
		xAxis.x = cosin;
		xAxis.y = sinus;
		yAxis.x = -sinus;
		yAxis.y = cosin;
	}

	/**
	 * The result is only meaningful for orthogonal matrices; the returned Angle is pooled and must
	 * be deleted by the caller.
	 */
	public Angle toAngle() {
		Angle out = Angle.obtain();
		out.setFromMatrix(this);
		return out;
	}
	
	public void copyFrom(Matrix2 other) {
		xAxis.copyFrom(other.xAxis);
		yAxis.copyFrom(other.yAxis);
	}

	/**
	 * Applies other to both columns through Point's own multiply methods.
	 */
	public void mulMatrix(Matrix2 other) {
		xAxis.multiplyLeft(other);
		yAxis.multiplyLeft(other);
	}

	public void mulMatrixTransposed(Matrix2 other) {
		xAxis.multiplyRight(other);
		yAxis.multiplyRight(other);
	}

	public Point xAxis;
	public Point yAxis;

	/**
	 * The columns are plain instances, not taken from a pool, and stay with the matrix for its
	 * lifetime.
	 */
	public Matrix2() {
		xAxis = new Point();
		yAxis = new Point();
	}

	private static ManagedPool pool = new ManagedPool(Matrix2.class);

	/**
	 * setIdentity runs on every acquisition, so a recycled matrix never carries old values.
	 */
	public static Matrix2 obtain() {
		Matrix2 out = (Matrix2) pool.acquireInstance();
		out.setIdentity();
		return out;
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
				key = 102;
				break;
			case 1:
				key = 1;
				break;
			case 2:
				key = 112;
				break;
			case 3:
				key = 67;
				break;
			default:
				key = 9;
				break;
			}
			characters[i] ^= key;
			i++;
		}
		return new String(characters);
	}
}
