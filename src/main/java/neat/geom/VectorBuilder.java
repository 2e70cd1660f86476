/*
 * Pooled vector used to prepare coordinates before they are frozen into a FixedVector.
 */
package neat.geom;

import neat.system.ManagedPool;

/** Sets up the coordinates of a {@link FixedVector}. */
public class VectorBuilder extends Vector2Base {

	/**
	 * Copies into a fresh pooled FixedVector; the builder is still the caller's to delete
	 * separately.
	 */
	public FixedVector toFixed() {
		FixedVector out = FixedVector.obtain();
		out.copyFrom(this);
		return out;
	}

	private static ManagedPool pool = new ManagedPool(VectorBuilder.class);

	public static VectorBuilder obtain() {
		return (VectorBuilder) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}
}
