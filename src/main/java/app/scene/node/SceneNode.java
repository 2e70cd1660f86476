package app.scene.node;

import app.scene.Entity;

import neat.pool.PooledString;
import neat.binding.Animation;

/**
 * An animation node from which a scene view spawns an {@link Entity}.
 */
public abstract class SceneNode extends Animation
{
	public PooledString handle = null;

	public static boolean enabled;

	/**
	 * Returns the entity that owns this node.
	 *
	 * @return the owning entity
	 */
	public abstract Entity getOwner();

	@Override
	public void reuse()
	{
		super.reuse();
	}

	/**
	 * Releases the handle before the node is recycled.
	 */
	@Override
	public void recycle()
	{
		if (handle != null) {
			handle.delete();
			handle = null;
		}
		super.recycle();
	}
}
