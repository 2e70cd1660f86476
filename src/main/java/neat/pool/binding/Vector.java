/*
 * LayoutNode subclass pooled separately; newShadow() obtains and release() returns instances of
 * this exact class.
 */
package neat.pool.binding;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/** A data field that links lazily to another animation. */
public class Vector extends LayoutNode
{
	private static ManagedPool pool = new ManagedPool(Vector.class);

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}
}
