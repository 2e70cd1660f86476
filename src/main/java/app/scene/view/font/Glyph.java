/*
 * Pooled Region subclass that adds an x and y offset and an advance. reuse calls Region.reuse
 * first, which zeroes the four edges, and then zeroes these three, so a reused glyph has all seven
 * values at zero.
 */
package app.scene.view.font;

import app.scene.view.data.Region;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The region of one character in a font image, with the offset of the
 * region from the pen position and the advance of the pen after it.
 */
public class Glyph extends Region {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(Glyph.class);

	public int offsetX;
	public int offsetY;
	public int advance;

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
		offsetX = 0;
		offsetY = 0;
		advance = 0;
	}
}
