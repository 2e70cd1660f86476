/*
 * Pooled LevelGoal with no fields of its own. The target and the animation node are reset and
 * deleted by LevelGoal's reuse and recycle.
 */
package app.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * A goal reached when the matched blocks reach the target.
 */
public class CollectGoal extends LevelGoal {
	private static ManagedPool pool = new ManagedPool(CollectGoal.class);

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}
}
