/*
 * Pooled base for stored session state: two pooled strings are its only fields, and recycle
 * deletes them, so subclasses that call super.recycle free them too.
 */
package app.applet.data;

import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * The stored state of a GameSession, with the path and key of its licence.
 */
public class Model extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(Model.class);

	/**
	 * Either string may be null; recycle checks each before deleting.
	 */
	public PooledString path = null;
	public PooledString buffer = null;

	/**
	 * Returns this object to the pool.
	 */
	public void release() {
		pool.releaseInstance(this);
	}

	/**
	 * Gets the next available instance of this object.
	 */
	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (path != null) {
			path.delete();
			path = null;
		}
		if (buffer != null) {
			buffer.delete();
			buffer = null;
		}
		// Subclasses such as Settings reach this after freeing their own strings.
		super.recycle();
	}
}
