/*
 * Pooled combo numbers plus a hint animation node. reuse zeroes the five numbers after the
 * parent's reset, and recycle deletes and nulls the hint node, the only object this class holds,
 * before the parent's recycle.
 */
package app.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/**
 * The combo colour: groups of it of at least minSize count scoreFactor and meterFactor times; the hint animation shows a block of it after hintDelay.
 */
public class ComboData extends Animation {
	private static ManagedPool pool = new ManagedPool(ComboData.class);

	public int color;
	public int minSize;
	public int scoreFactor;
	public int meterFactor;
	public LayoutNode hintAnimation = null;
	/**
	 * Zero after reuse, like every number in this class.
	 */
	public int hintDelay;

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public void reuse() {
		super.reuse();
		color = 0;
		minSize = 0;
		scoreFactor = 0;
		meterFactor = 0;
		hintDelay = 0;
	}

	public void recycle() {
		if (hintAnimation != null) {
			hintAnimation.delete();
			hintAnimation = null;
		}
		super.recycle();
	}
}
