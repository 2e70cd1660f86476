/*
 * Pooled descriptor whose getOwner supplies a NodeBinding entity; the Container in nodes is owned
 * by the descriptor and deleted in recycle, so links held there must not be used once the
 * descriptor goes back to the pool.
 */
package app.applet.config;

import app.applet.NodeBinding;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.Container;
import neat.system.ManagedPool;

/**
 * Describes a NodeBinding; nodes holds its named SpawnParams links.
 */
public class TextureDescriptor extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(TextureDescriptor.class);

	/**
	 * Null when no links were given; recycle skips the delete then.
	 */
	public Container nodes = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return NodeBinding.obtain();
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
		if (nodes != null) {
			nodes.delete();
			nodes = null;
		}
		super.recycle();
	}
}
