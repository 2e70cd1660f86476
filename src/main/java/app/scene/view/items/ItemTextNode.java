/*
 * Pooled description of one view node, handed out by newShadow() and given back through release().
 * reuse() sets every numeric field to its unset value, including the -1000 size value. recycle()
 * deletes the frame name and the child name table. The node owns those two objects from the time
 * they are set until it is recycled.
 */
package app.scene.view.items;

import app.scene.view.Table;
import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * Describes a node of the view: its image and frame, clip, size, position,
 * scale, depth and the names of the elements drawn as its children.
 * A negative clipHeight, positionX or scaleX and a sizeX of -1000 or less
 * leave that part unset.
 */
public class ItemTextNode extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(ItemTextNode.class);

	public PooledString frameName = null;
	public int frameIndex;
	public int clipX;
	public int clipY;
	public int clipWidth;
	public int clipHeight;
	public boolean active;
	public int sizeX;
	public int sizeY;
	public int positionX;
	public int positionY;
	public float scaleX;
	public float scaleY;
	public Table childNames = null;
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
		super.reuse();
		frameIndex = -1;
		clipX = 0;
		clipY = 0;
		clipWidth = -1;
		clipHeight = -1;
		active = true;
		// Size uses -1000 as its unset value rather than -1, so a size of -1 still counts as a set
		// value.
		sizeX = -1000;
		sizeY = -1000;
		positionX = -1;
		positionY = -1;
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
		if (childNames != null) {
			childNames.delete();
			childNames = null;
		}
		super.recycle();
	}
}
