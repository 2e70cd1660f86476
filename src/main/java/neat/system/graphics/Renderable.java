/*
 * Pooled object that loads its content from a provider by resource ID and can copy itself.
 */
package neat.system.graphics;

import neat.pool.PooledString;
import neat.system.PoolableObject;
import neat.system.event.ResourceProvider;

public interface Renderable extends PoolableObject{
	void load(ResourceProvider provider, PooledString resID);
	Renderable copy();
}
