/*
 * Pooled descriptor for a particle effect: getOwner hands back a ParticleEffect entity, while
 * release and newShadow move descriptor instances in and out of the class's own static pool, and
 * recycle frees the texture before the superclass cleanup runs.
 */
package app.applet.config;

import app.applet.ParticleEffect;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.ShadowRegion;

/**
 * Describes a ParticleEffect: the effect made from texture.
 */
public class EffectDescriptor extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(EffectDescriptor.class);

	/**
	 * Owned by this descriptor; recycle deletes it and clears the field.
	 */
	public ShadowRegion texture = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return ParticleEffect.obtain();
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
