/*
 * Pooled descriptor that getOwner pairs with a GameSession entity; it owns two model nodes and
 * deletes both in recycle before the ObjectDescriptor cleanup, so neither node can be shared with
 * another holder.
 */
package app.applet.data;

import app.applet.GameSession;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/**
 * Describes a GameSession: the stored model, and the model used when none is stored.
 */
public class ConfigDescriptor extends ObjectDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(ConfigDescriptor.class);

	public LayoutNode storedModel = null;
	/**
	 * Either model may be null; recycle checks each one separately.
	 */
	public LayoutNode defaultModel = null;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		return GameSession.obtain();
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
		if (storedModel != null) {
			storedModel.delete();
			storedModel = null;
		}
		if (defaultModel != null) {
			defaultModel.delete();
			defaultModel = null;
		}
		// Runs after the fields are freed, so the base class cleans up last.
		super.recycle();
	}
}
