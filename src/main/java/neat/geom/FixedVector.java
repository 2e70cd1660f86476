/*
 * Pooled vector filled once through VectorBuilder.toFixed(); delete() puts it back into its own
 * pool.
 */
package neat.geom;

import neat.system.ManagedPool;

/** A 2D vector built once by a {@link VectorBuilder} and then only read. */
public class FixedVector extends Vector2Base implements VectorValue {

	private static ManagedPool pool = new ManagedPool(FixedVector.class);

	public static FixedVector obtain() {
		return (FixedVector) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}
}
