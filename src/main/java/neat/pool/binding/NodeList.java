/*
 * Container subclass whose instances come from, and go back to, a pool kept only for this class.
 */
package neat.pool.binding;

import neat.binding.Animation;
import neat.binding.Container;
import neat.system.ManagedPool;

/** A data node holding a list of layout nodes. */
public class NodeList extends Container
{
	private static ManagedPool pool = new ManagedPool(NodeList.class);

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}
}
