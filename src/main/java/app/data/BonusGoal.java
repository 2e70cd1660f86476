/*
 * Pooled LevelGoal that adds only its own pool. The target and animation are reset and recycled by
 * LevelGoal.
 */
package app.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The goal of a bonus round.
 */
public class BonusGoal extends LevelGoal {
	private static ManagedPool pool = new ManagedPool(BonusGoal.class);

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}
}
