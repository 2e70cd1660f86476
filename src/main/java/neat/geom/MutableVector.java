/*
 * Pooled Vector2 subclass: obtain() takes an instance from its pool and delete() returns it.
 */
package neat.geom;

import neat.system.ManagedPool;

/** A pooled {@link Vector2}. */
public class MutableVector extends Vector2 {

	private static ManagedPool pool = new ManagedPool(MutableVector.class);

	public static MutableVector obtain() {
		return (MutableVector) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}
}
