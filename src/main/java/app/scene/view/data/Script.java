/*
 * Pooled font description. It holds tables of images, regions and effects; ints for size, origin,
 * timing, frame and layer; floats for position and scale; and texture cache settings. reuse sets
 * the numbers and the flag to fixed starting values after the parent's reset. recycle deletes and
 * nulls the three tables before the parent's recycle.
 */
package app.scene.view.data;

import app.scene.view.Table;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * Describes a font of the view (app.scene.view.Sprite): its images by name,
 * the regions of its characters, its metrics, the color, shadow and scale of
 * its text, the textures laid over it and the cache textures it keeps.
 */
public class Script extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(Script.class);

	/**
	 * Tables held by this object; only recycle deletes them.
	 */
	public Table frameImages = null;
	public Table regions = null;
	public Table effects = null;
	public int width;
	public int height;
	public int originX;
	public int originY;
	public int frameDelay;
	public int duration;
	public int frameIndex;
	public int layer;
	public float x;
	public float y;
	public float scaleX;
	public float scaleY;
	/**
	 * Cache settings: a flag plus a count, width and height. reuse sets all four to false or zero.
	 */
	public boolean preallocateTextures;
	public int textureCount;
	public int textureWidth;
	public int textureHeight;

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
		// The tables are kept through reuse and cleared only by recycle.
		super.reuse();
		width = 0;
		height = 0;
		originX = 0;
		originY = 0;
		frameDelay = 0;
		duration = 0;
		frameIndex = 0;
		layer = 0;
		x = 1.0f;
		y = 1.0f;
		scaleX = 1.0f;
		scaleY = 0.0f;
		preallocateTextures = false;
		textureCount = 0;
		textureWidth = 0;
		textureHeight = 0;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		// Each table is deleted only when set, then nulled so a pooled copy cannot delete it
		// again.
		if (frameImages != null) {
			frameImages.delete();
			frameImages = null;
		}
		if (regions != null) {
			regions.delete();
			regions = null;
		}
		if (effects != null) {
			effects.delete();
			effects = null;
		}
		super.recycle();
	}
}
