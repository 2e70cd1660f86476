/*
 * Pooled AbstractLevelElement for a Turret that adds no fields. getOwner calls Turret.getInstance.
 */
package app.data;

import app.Turret;
import app.blast.data.AbstractLevelElement;
import app.scene.Entity;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The data of a {@link Turret} (the gravity switch); the node makes the piece.
 */
public class TurretData extends AbstractLevelElement {
	private static ManagedPool pool = new ManagedPool(TurretData.class);

	public Entity getOwner() {
		return Turret.getInstance();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}
}
