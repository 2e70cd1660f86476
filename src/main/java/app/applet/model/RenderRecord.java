/*
 * Pooled record extending SceneData with a source node; recycle deletes source first and then lets
 * SceneData delete root, so both links are freed whenever a record goes back through recycle.
 */
package app.applet.model;

import app.applet.scene.SceneData;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/**
 * The first record of a pack: the screen data, and in source the backdrop image.
 */
public class RenderRecord extends SceneData {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(RenderRecord.class);

	/**
	 * Null until filled; kept apart from the inherited root link.
	 */
	public LayoutNode source = null;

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
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (source != null) {
			source.delete();
			source = null;
		}
		super.recycle();
	}
}
