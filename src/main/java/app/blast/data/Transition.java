/*
 * Pooled record of one move between two named states and the node it triggers; it owns all three
 * objects, and recycle deletes each one that is set before the Animation cleanup, leaving the
 * fields null for the next acquire.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * A move of a two-value choice: from fromState to toState it triggers target.
 */
public class Transition extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Transition.class );

	public PooledString fromState = null;
	public PooledString toState = null;
	/**
	 * Owned: recycle deletes it, so it must not be used after the transition is recycled.
	 */
	public LayoutNode target = null;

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
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle () {
		if( fromState != null ) {
			fromState.delete();
			fromState = null;
		}
		if( toState != null ) {
			toState.delete();
			toState = null;
		}
		if( target != null ) {
			target.delete();
			target = null;
		}
		super.recycle();
	}

}
