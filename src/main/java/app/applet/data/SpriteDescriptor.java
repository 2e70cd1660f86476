/*
 * Pooled descriptor for a Sprite entity; it keeps a texture node, two timing ints, a looping flag
 * and two target names, where reuse zeroes the numbers and the flag while recycle deletes the
 * three owned objects, leaving instances empty for the next acquire.
 */
package app.applet.data;

import app.applet.Sprite;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * Describes a Sprite button: its texture, play time, blink period, and the
 * frame animations started when it is pressed and released.
 */
public class SpriteDescriptor extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(SpriteDescriptor.class);

	public LayoutNode texture = null;
	public int frameTime;
	public int animationPeriod;
	public boolean looping;
	/**
	 * Both names may stay null; recycle deletes only those that are set.
	 */
	public PooledString playTarget = null;
	public PooledString stopTarget = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return Sprite.obtain();
	}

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
		// Base fields are reset first; the object fields are left alone here and freed in recycle
		// instead.
		super.reuse();
		frameTime = 0;
		animationPeriod = 0;
		looping = false;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (texture != null) {
			texture.delete();
			texture = null;
		}
		if (playTarget != null) {
			playTarget.delete();
			playTarget = null;
		}
		if (stopTarget != null) {
			stopTarget.delete();
			stopTarget = null;
		}
		super.recycle();
	}
}
