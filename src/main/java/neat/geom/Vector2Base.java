/*
 * Holds the public x and y floats shared by the pooled vector types, with setters, getters and
 * zero tests on them. delete is left to subclasses so that each returns to its own pool.
 */
package neat.geom;

import neat.system.PoolableObject;

public abstract class Vector2Base implements Spatial, Coordinates, PoolableObject {

	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void copyFrom(Vector2Base other) {
		x = other.x;
		y = other.y;
	}

	public void copyFrom(Coordinates other) {
		x = other.getX();
		y = other.getY();
	}

	public void set(Coordinates other) {
		copyFrom(other);
	}

	public void setZero() {
		y = x = 0.0f;
	}

	public boolean isZero() {
		return x == 0.0f && y == 0.0f;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	/**
	 * Called on pool reuse; zeroes both components.
	 */
	public void reuse() {
		x = 0.0f;
		y = 0.0f;
	}

	public void recycle() {

	}

	/**
	 * Matches any Coordinates with exactly equal components, so a Vector2 and a Displacement with
	 * the same values are equal.
	 */
	public boolean equals(Object v1) {
		if (!(v1 instanceof Coordinates)) {
			return false;
		}

		Coordinates v2 = (Coordinates) v1;

		return v2.getX() == x && v2.getY() == y;
	}

	public abstract void delete();

	public static int counter;

	public float x;
	public float y;

}
