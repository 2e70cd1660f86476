/*
 * Pooled StateDescriptor subclass with no fields of its own. Only its pool and the release and
 * newShadow methods that use it are defined here.
 */
package app.data;

import app.applet.config.StateDescriptor;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The state handed to a LevelController when a GameSession switches to it.
 */
public class LevelControllerSetup extends StateDescriptor {
	private static ManagedPool pool = new ManagedPool(LevelControllerSetup.class);

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}
}
