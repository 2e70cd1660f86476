/*
 * Pooled node type with no fields; its static pool backs both newShadow, which hands out an
 * instance as an Animation, and release, which takes it back.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The style node of a Sprite.
 */
public class Style extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( Style.class );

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
