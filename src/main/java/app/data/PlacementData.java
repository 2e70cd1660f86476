/*
 * Pooled cell item made of a pooled handle string and a column and row. reuse zeroes the position,
 * and recycle deletes and nulls the handle, so a reused item starts at column 0, row 0 with no
 * handle.
 */
package app.data;

import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * An item of a {@link BlockState} put on a fixed cell: the block named by handle goes to column, row.
 */
public class PlacementData extends Animation {
	private static ManagedPool pool = new ManagedPool(PlacementData.class);

	/**
	 * Pooled string held by this item; recycle deletes it.
	 */
	public PooledString handle = null;
	public int column;
	public int row;

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public void reuse() {
		super.reuse();
		column = 0;
		row = 0;
	}

	public void recycle() {
		if (handle != null) {
			handle.delete();
			handle = null;
		}
		super.recycle();
	}
}
