/*
 * Subclass of ValueList with its own pool. Because release() is overridden, Slot instances return
 * here rather than to ValueList's pool.
 */
package neat.pool.binding;

import neat.binding.Animation;
import neat.system.ManagedPool;

/** A data node holding a list of values. */
public class Slot extends ValueList
{
	private static ManagedPool pool = new ManagedPool(Slot.class);

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}
}
