/*
 * Abstract base of the round goals. It holds an animation node and a target, zeroes the target on
 * reuse, and deletes and nulls the animation on recycle. Subclasses add a pool and, in ScoreGoal,
 * a rate.
 */
package app.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;

/**
 * The goal of a round of a LevelController: the animation shown for it and its target.
 */
public abstract class LevelGoal extends Animation {
	public LayoutNode animation = null;
	public int target;

	public void reuse() {
		super.reuse();
		target = 0;
	}

	public void recycle() {
		if (animation != null) {
			animation.delete();
			animation = null;
		}
		super.recycle();
	}
}
