package app.blast.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The action of a series of rounds, handed on to the game by ReelCursor.
 */
public class CursorAction extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( CursorAction.class );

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

}
