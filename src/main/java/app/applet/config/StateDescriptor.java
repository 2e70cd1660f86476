/*
 * State type with no fields of its own; it only provides pooled acquisition and release, so all of
 * its data lives in the Animation base.
 */
package app.applet.config;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * A state handed to a NodeBinding when a GameSession switches to it.
 */
public class StateDescriptor extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(StateDescriptor.class);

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
