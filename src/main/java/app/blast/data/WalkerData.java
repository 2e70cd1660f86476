/*
 * Pooled SpreadData for a RandomWalker that adds one step limit. getOwner obtains the walker, and
 * reuse clears the limit after the inherited reset.
 */
package app.blast.data;

import app.RandomWalker;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;

public class WalkerData extends SpreadData {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( WalkerData.class );

	/**
	 * Stays at zero after reuse until something assigns it.
	 */
	public int maxSteps;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return RandomWalker.obtain();
	}

	/**
	 * Returns this object to the pool.
	 */
	public void release() {
		pool.releaseInstance( this );
	}

	/**
	 * Gets the next available instance of this object.
	 */
	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		// The parent's state is reset first, then the one field this class adds.
		super.reuse();
		maxSteps = 0;
	}

}
