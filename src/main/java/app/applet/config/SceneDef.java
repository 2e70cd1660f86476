/*
 * Holds one scene's timing values and links in pooled form; reuse restores the numeric defaults,
 * and recycle deletes the action and node list it owns but only drops the restart link, so scenes
 * chained through restart are not freed along with this one.
 */
package app.applet.config;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.binding.NodeList;
import neat.system.ManagedPool;

/**
 * One scene of a SceneController: the update interval of its entities, the
 * clock step, the script it runs, the entities it spawns, and the scene that
 * restart() goes on to.
 */
public class SceneDef extends Animation {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(SceneDef.class);

	public int backdrop;
	public int clockStep;
	public LayoutNode action = null;
	public SceneDef restart = null;
	public NodeList nodes = null;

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
		backdrop = 0;
		// A fresh scene steps the clock by 10 unless the data sets another value.
		clockStep = 10;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 * The restart scene is handed on to SceneController.load(), which owns it from then on.
	 */
	public void recycle() {
		// Owned links are deleted and nulled so a pooled instance never keeps pointers to freed
		// objects.
		if (action != null) {
			action.delete();
			action = null;
		}
		restart = null;
		if (nodes != null) {
			nodes.delete();
			nodes = null;
		}
		super.recycle();
	}
}
