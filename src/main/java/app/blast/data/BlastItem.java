/*
 * Pooled level element that pairs with a body entity from PooledBody and carries one int index,
 * which reuse puts back to 0.
 */
package app.blast.data;

import app.PooledBody;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * Has no recycle override, so recycling goes straight to AbstractLevelElement.
 */
public class BlastItem extends AbstractLevelElement {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( BlastItem.class );

	/**
	 * Zero after reuse until the data sets it.
	 */
	public int index;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return PooledBody.obtainBody();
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
		super.reuse();
		index = 0;
	}

}
