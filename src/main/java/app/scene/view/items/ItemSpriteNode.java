/*
 * Pooled pair of a frame name and a layer number. reuse zeroes the layer after the Animation
 * reset. recycle deletes and nulls the pooled name string before the parent's recycle, so a reused
 * node has layer 0 and no name.
 */
package app.scene.view.items;

import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * Describes the image that the root element of the view shows, and its layer.
 */
public class ItemSpriteNode extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(ItemSpriteNode.class);

	/**
	 * Pooled string held by this node and deleted by recycle, so other code should not keep it
	 * past recycle.
	 */
	public PooledString frameName = null;
	public int layer;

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
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		layer = 0;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (frameName != null) {
			frameName.delete();
			frameName = null;
		}
		super.recycle();
	}
}
