/*
 * Pooled LevelGoal that adds a rate. reuse zeroes the rate after LevelGoal clears the target, and
 * the animation node is left to LevelGoal's recycle.
 */
package app.data;

import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * A goal whose points fill the meter at a rate.
 */
public class ScoreGoal extends LevelGoal {
	private static ManagedPool pool = new ManagedPool(ScoreGoal.class);

	public int rate;

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public void reuse() {
		super.reuse();
		rate = 0;
	}
}
