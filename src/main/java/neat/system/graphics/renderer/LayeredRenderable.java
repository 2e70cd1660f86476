/*
 * Poolable playable object, initialised from a ResourceProvider with either a layout node or a
 * renderer plus key, then started and stopped; it reports whether it loops and exposes a sibling.
 */
package neat.system.graphics.renderer;

import neat.pool.PooledString;
import neat.binding.LayoutNode;
import neat.system.PoolableObject;
import neat.system.event.ResourceProvider;

public interface LayeredRenderable extends PoolableObject
{
	void init(final ResourceProvider provider, final LayoutNode layout);

	void initWithOptions(final ResourceProvider provider, final Renderer renderer, final PooledString key);

	PooledString getKey();

	void start();

	void stop();

	boolean isLooping();

	LayeredRenderable getSibling();
}
