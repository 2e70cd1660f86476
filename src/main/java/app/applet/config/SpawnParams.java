/*
 * Pooled link record that a session follows when switching targets; besides the LayoutNode data it
 * inherits, it carries a persistence flag, two optional script names and a state node, all reset
 * or freed between uses.
 */
package app.applet.config;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * A link to the TextureDescriptor a GameSession switches to, with the scripts
 * it runs there, the state it hands on, and whether the scene is cleared.
 */
public class SpawnParams extends LayoutNode {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(SpawnParams.class);

	/**
	 * Cleared to false by reuse; recycle does not touch it.
	 */
	public boolean persistent;
	public PooledString primaryScript = null;
	public PooledString secondaryScript = null;
	public LayoutNode state = null;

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
		persistent = false;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		// Each of the three owned objects is deleted only if set, so a record with no scripts or
		// state just skips those deletes.
		if (primaryScript != null) {
			primaryScript.delete();
			primaryScript = null;
		}
		if (secondaryScript != null) {
			secondaryScript.delete();
			secondaryScript = null;
		}
		if (state != null) {
			state.delete();
			state = null;
		}
		super.recycle();
	}
}
