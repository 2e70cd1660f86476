/*
 * Pooled AbstractLevelElement for a Spawner that adds no fields. getOwner calls
 * Spawner.getInstance rather than an obtain method.
 */
package app.data;

import app.Spawner;
import app.blast.data.AbstractLevelElement;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The data of a {@link Spawner}; the node makes the piece.
 */
public class SpawnerData extends AbstractLevelElement {
	private static ManagedPool pool = new ManagedPool(SpawnerData.class);

	public Entity getOwner() {
		return Spawner.getInstance();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}
}
