/*
 * Keyed container with its own pool; newShadow() hands instances out and release() takes them
 * back.
 */
package neat.pool.binding;

import neat.binding.Animation;
import neat.binding.Container;
import neat.system.ManagedPool;

/** A data node of keyed children. */
public class Binding extends Container
{
	private static ManagedPool pool = new ManagedPool(Binding.class);

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}
}
