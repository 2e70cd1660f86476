/*
 * A pooled sprite node that keeps its drawing on an AWT image. Each instance comes from a shared
 * ManagedPool and gets a RenderBuffer attached when it is acquired, and that buffer is released
 * when the instance is recycled. Draw calls go through the SpriteNode base first and are then
 * repeated on the image through its Graphics context. A source must be an instance of this class
 * or a PooledDelegateSurface, so that its image can be read.
 */
package neat.system.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import neat.system.ManagedPool;
import neat.system.event.ResourceProvider;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.wrapper.component.ComponentWrapper;

public class AwtImageSurface extends SpriteNode
{
	/**
	 * Attaches a new buffer of width by height from the provider. obtainFrom instead attaches the
	 * buffer the caller passes in, and it does not use the wrapper.
	 */
	public static SpriteNode obtainSized(ResourceProvider provider, int width, int height)
	{
		AwtImageSurface surface = (AwtImageSurface)pool.acquireInstance();
		surface.attach(RenderBuffer.obtain(provider,width,height));
		return surface;
	}

	public static SpriteNode obtainFrom(ComponentWrapper wrapper, RenderBuffer buffer)
	{
		AwtImageSurface surface = (AwtImageSurface)pool.acquireInstance();
		surface.attach(buffer);
		return surface;
	}

	/**
	 * Hands this instance back to the shared pool instead of discarding it.
	 */
	public void delete()
	{
		pool.releaseInstance(this);
	}

	public void reuse()
	{
		super.reuse();
	}

	public void recycle()
	{
		// The buffer attached at acquisition must still be present. It is asked to delete itself
		// before the base class does its own recycling.
		RenderBuffer buffer = detach();
		if (buffer == null) throw new RuntimeException(decode(""));
		buffer.tryDelete();
		super.recycle();
	}

	public void drawFrom(SpriteNode node, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2)
	{
		// The base class sees the copy first, then the same rectangle is copied onto this node's
		// AWT image.
		super.drawFrom(node,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2);
		Image image;
		if (node instanceof AwtImageSurface)
		{
			image = ((AwtImageSurface)node).getImage();
		}
		else if (node instanceof PooledDelegateSurface)
		{
			image = ((PooledDelegateSurface)node).getImage();
		}
		else
		{
			throw new RuntimeException(decode("")+node.getClass());
		}
		Graphics graphics = getImage().getGraphics();
		// When no Graphics context is available, the copy is skipped without an error.
		if (graphics == null) return;
		graphics.drawImage(image,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2,null);
	}

	public void fill(int x, int y, int width, int height, int color)
	{
		Graphics graphics = getImage().getGraphics();
		if (graphics == null) return;
		// Color(int) takes only the low 24 bits as RGB, so the result is always opaque. For
		// example, 0x80FF0000 fills with opaque red.
		graphics.setColor(new Color(color));
		graphics.fillRect(x,y,width,height);
	}
	/**
	 * Shared by all instances, and created in the static initializer before any factory method can
	 * run.
	 */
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
			cs[i] = (char)(cs[i] ^ (i % 5 == 0 ? 27
					: i % 5 == 1 ? 36
							: i % 5 == 2 ? '"' : i % 5 == 3 ? 'Z' : 'N'));
		return new String(cs);
	}

	static
	{
		pool = new ManagedPool(AwtImageSurface.class);
	}
}
