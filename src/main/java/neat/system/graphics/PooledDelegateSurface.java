/*
 * A pooled sprite node that forwards draw and fill calls to a GraphicsRenderer2 delegate. It owns
 * a RenderBuffer that is attached when acquired and deleted when recycled. The delegate is lent
 * with setDelegate and returned with takeDelegate, one at a time, and must be set while drawing.
 * AwtImageSurface reads this node's image when it is used as a draw source.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.event.ResourceProvider;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.SpriteNode;

public class PooledDelegateSurface extends SpriteNode
{
	public static PooledDelegateSurface obtainSized(ResourceProvider provider, int width, int height)
	{
		// Attaches a new buffer of width by height. obtainFrom instead attaches the caller's
		// buffer, and it does not use the provider.
		PooledDelegateSurface surface = (PooledDelegateSurface)pool.acquireInstance();
		surface.attach(RenderBuffer.obtain(provider,width,height));
		return surface;
	}

	public static PooledDelegateSurface obtainFrom(ResourceProvider provider, RenderBuffer buffer)
	{
		PooledDelegateSurface surface = (PooledDelegateSurface)pool.acquireInstance();
		surface.attach(buffer);
		return surface;
	}

	public void delete()
	{
		pool.releaseInstance(this);
	}

	public void reuse()
	{
		super.reuse();
		// Clears any delegate still held, so a reused instance starts without one.
		delegate = null;
	}

	public void recycle()
	{
		RenderBuffer buffer = detach();
		// The attached buffer must still be present. It is asked to delete itself before the base
		// class recycles.
		if (buffer == null) throw new RuntimeException(decode(""));
		buffer.tryDelete();
		super.recycle();
	}

	void setDelegate(GraphicsRenderer2 renderer)
	{
		// Rejects null, and rejects a second delegate until takeDelegate returns the first one.
		if (renderer == null) throw new RuntimeException(decode(""));
		if (delegate != null) throw new RuntimeException(decode(""));
		delegate = renderer;
	}

	GraphicsRenderer2 takeDelegate()
	{
		// Throws if no delegate is held, and clears the field so the next setDelegate succeeds.
		if (delegate == null) throw new RuntimeException(decode(""));
		GraphicsRenderer2 taken = delegate;
		delegate = null;
		return taken;
	}

	public void drawFrom(SpriteNode node, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2)
	{
		// Only AwtImageSurface sources are accepted, and the delegate performs the copy.
		if (!(node instanceof AwtImageSurface)) throw new RuntimeException(decode(""));
		delegate.drawImageRegion(node,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2);
	}

	public void fill(int x, int y, int width, int height, int color)
	{
		delegate.fillRect(x,y,width,height,color);
	}
	private GraphicsRenderer2 delegate;
	private static ManagedPool pool;
	private static Class loadedClass;
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XORs each character with a five-value key
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0, len = cs.length; i < len; i++)
			cs[i] = (char)(cs[i] ^ (i % 5 == 0 ? 'n'
					: i % 5 == 1 ? 52
							: i % 5 == 2 ? 'O' : i % 5 == 3 ? 49 : 'r'));
		return new String(cs);
	}

	static
	{
		pool = new ManagedPool(PooledDelegateSurface.class);
	}
}
