/*
 * Pooled descriptor for frame animations: getOwner supplies a FrameAnimation entity, reuse puts
 * the playback settings back to their defaults, and recycle deletes the texture, so one instance
 * can be taken from and returned to the static pool many times.
 */
package app.applet.config;

import app.applet.FrameAnimation;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Renderer;

/**
 * Describes a FrameAnimation: count layers made from texture.
 */
public class FrameDescriptor extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(FrameDescriptor.class);

	public Renderer texture = null;
	public int count;
	public int cooldown;
	public boolean looping;
	public boolean resetOnFlag;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return FrameAnimation.obtain();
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
		// The superclass reset runs first, so these defaults are the last values written.
		super.reuse();
		// Starts at one layer rather than zero.
		count = 1;
		cooldown = 0;
		looping = false;
		resetOnFlag = false;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (texture != null) {
			texture.delete();
			texture = null;
		}
		super.recycle();
	}
}
