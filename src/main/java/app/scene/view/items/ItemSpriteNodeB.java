/*
 * Pooled description of one view element, handed out by newShadow() and given back through
 * release(). reuse() fills every numeric field with its unset value before the element is used,
 * and recycle() frees the owned frame name. Each instance therefore runs through reuse, use and
 * recycle on every trip through the pool.
 */
package app.scene.view.items;

import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * Describes an element of the view: its image and frame, clip, bounds, scale
 * and depth. A negative clipHeight, boundsWidth or scaleX leaves that part unset.
 */
public class ItemSpriteNodeB extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(ItemSpriteNodeB.class);

	public PooledString frameName = null;
	public int frameIndex;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public boolean active;
	public int boundsX;
	public int boundsY;
	public int boundsWidth;
	public int boundsHeight;
	public float scaleX;
	public float scaleY;
	public int depth;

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
		// reuse() leaves frameName alone because recycle() has already deleted it and set it to
		// null, so each reused element starts without a frame name.
		super.reuse();
		frameIndex = -1;
		clipX = 0;
		clipY = 0;
		clipWidth = -1;
		clipHeight = -1;
		active = true;
		boundsX = 0;
		boundsY = 0;
		boundsWidth = -1;
		boundsHeight = -1;
		scaleX = -1.0f;
		scaleY = -1.0f;
		depth = 0;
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
