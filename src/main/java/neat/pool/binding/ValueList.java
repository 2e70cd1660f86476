/*
 * Container subclass with its own pool; newShadow() obtains instances and release() returns them.
 */
package neat.pool.binding;

import neat.binding.Animation;
import neat.binding.Container;
import neat.system.ManagedPool;

/** A data node holding a list of values. */
public class ValueList extends Container
{
	private static ManagedPool pool = new ManagedPool(ValueList.class);

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}
}
