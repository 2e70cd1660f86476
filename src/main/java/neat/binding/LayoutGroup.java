/*
 * Container subclass with its own pool, so its instances are handed out and taken back apart from
 * those of other containers.
 */
package neat.binding;

import neat.system.ManagedPool;

/** A data node holding a list of layout nodes, read by position. */
public class LayoutGroup extends Container
{
	private static ManagedPool pool = new ManagedPool(LayoutGroup.class);

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}
}
