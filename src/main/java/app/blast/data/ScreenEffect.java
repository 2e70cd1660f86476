/*
 * Pooled rectangle of four ints, zeroed by reuse; obtain gives a pooled instance just like
 * newShadow but already typed as ScreenEffect, so callers need no cast.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * A rectangle of cells: the board area of a round.
 */
public class ScreenEffect extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( ScreenEffect.class );

	/**
	 * Left and top give the corner cell; with left 1 and width 3 the area spans three cells
	 * starting at column 1.
	 */
	public int left;
	public int top;
	public int width;
	public int height;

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
	 * Gets the next available instance of this object cast as this class.
	 */
	public static ScreenEffect obtain() {
		return (ScreenEffect) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		left = 0;
		top = 0;
		width = 0;
		height = 0;
	}

}
