/*
 * Pooled holder of a ComboData and a pause-screen node, with no numbers and no reuse override.
 * recycle deletes and nulls both references and then runs the parent's recycle.
 */
package app.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/**
 * The bonus part of a LevelController: the combo colour and the PauseScreen node.
 */
public class BonusData extends Animation {
	private static ManagedPool pool = new ManagedPool(BonusData.class);

	public ComboData combo = null;
	public LayoutNode pauseScreen = null;

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public void recycle() {
		// The nested ComboData is removed through its own delete; this class does not touch its
		// fields.
		if (combo != null) {
			combo.delete();
			combo = null;
		}
		if (pauseScreen != null) {
			pauseScreen.delete();
			pauseScreen = null;
		}
		super.recycle();
	}
}
