/*
 * Pooled spread data whose getOwner yields a HorizontalBlast entity; the interval and all other
 * state come from SpreadData and AbstractLevelElement, so this class only fixes the entity type
 * and the pool.
 */
package app.blast.data;

import app.HorizontalBlast;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;

public class HorizontalData extends SpreadData {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( HorizontalData.class );

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return HorizontalBlast.obtain();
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

}
