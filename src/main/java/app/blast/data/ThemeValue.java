/*
 * Pooled holder of one weight, reset to 0 by reuse.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The weight of one item of a round, in thousandths.
 */
public class ThemeValue extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( ThemeValue.class );

	/**
	 * In thousandths, so 250 stands for a weight of 0.25 and 1000 for a weight of 1.
	 */
	public int scale;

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
		// A reused instance weighs nothing until data sets scale.
		super.reuse();
		scale = 0;
	}

}
