/*
 * Pooled board fill made of a pattern table, a dithered flag and a body of items. reuse clears the
 * flag, and recycle deletes and nulls the pattern and the items before the Animation recycle, each
 * only when present.
 */
package app.data;

import app.scene.view.Table;
import neat.binding.Animation;
import neat.pool.binding.Body;
import neat.system.ManagedPool;

/**
 * A fixed fill of the board: the pattern rows ("0", "1", ...; a letter names a block by alias), whether the
 * letters are scrambled, and the items placed on fixed cells ({@link PlacementData}).
 */
public class BlockState extends Animation {
	private static ManagedPool pool = new ManagedPool(BlockState.class);

	/**
	 * Starts null and is set back to null by recycle, so a pooled instance keeps no deleted table.
	 */
	public Table pattern = null;
	public boolean dithered;
	public Body items = null;

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public void reuse() {
		super.reuse();
		dithered = false;
	}

	public void recycle() {
		if (pattern != null) {
			pattern.delete();
			pattern = null;
		}
		if (items != null) {
			items.delete();
			items = null;
		}
		super.recycle();
	}
}
