/*
 * Pooled subtype of SceneDef that adds no fields; it has its own static pool, so root scenes and
 * ordinary scenes are acquired and released from separate pools.
 */
package app.applet.scene;

import app.applet.config.SceneDef;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The root scene of a screen; its restart field names the first scene.
 */
public class SceneAnimation extends SceneDef {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(SceneAnimation.class);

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
}
