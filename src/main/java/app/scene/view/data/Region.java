/*
 * Pooled rectangle of four int edges, zeroed by reuse after the Animation reset. Glyph extends it,
 * so this reuse runs before Glyph's own.
 */
package app.scene.view.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * A rectangle of a font image, in pixels.
 */
public class Region extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(Region.class);

	/**
	 * Edge coordinates; all four are zero after reuse.
	 */
	public int left;
	public int top;
	public int right;
	public int bottom;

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
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}
}
