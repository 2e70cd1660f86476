/*
 * A pooled sprite node paired with a DirectX surface from a DxControl, which draws through the
 * primary DxBlitRenderer. A surface is either blank, sized to the primary and filled with color 0,
 * or built from the attached buffer's pixels. fromPixels records which of the two, so
 * restoreResources can rebuild the surface the same way and then raise a dirty flag that takeDirty
 * consumes. A DxSprite is attached and detached in matching pairs, and recycle requires it to be
 * detached.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.event.ResourceProvider;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.wrapper.directx.DxColor;
import neat.system.wrapper.directx.DxControl;
import neat.system.wrapper.directx.DxSprite;
import neat.system.wrapper.directx.DxSurface;

public class DirectXSurface extends SpriteNode implements Controllable
{
	/**
	 * Returns true once after each restore and clears the flag. A second call returns false until
	 * the next restore.
	 */
	public boolean takeDirty()
	{
		if (dirty == false) return false;
		dirty = false;
		return true;
	}

	public void drawFrom(SpriteNode node, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2)
	{
		// Accepts only SurfaceRenderer sources, and hands the copy to the primary blit renderer.
		if (!(node instanceof SurfaceRenderer)) throw new RuntimeException(decode(""));
		source.drawSprite(node,dx1,dy1,dx2,dy2,sx1,sy1,sx2,sy2);
	}

	DxSurface dxSurface;
	/**
	 * Copies the node's blend factors and transparency color onto the sprite. Without a color set,
	 * 0xFFFFFFFF is passed.
	 */
	void attachSprite(DxSprite newSprite)
	{
		sprite = newSprite;
		if (isBlended() == true)
		{
			sprite.tempSetTransparency(getSourceBlend(),getDestBlend());
		}
		else
		{
			sprite.tempDisableTransparency();
		}
		if (isTransparencyColorSet() == true)
		{
			sprite.tempSetTransparencyColor(getTransparencyColor());
		}
		else
		{
			sprite.tempSetTransparencyColor(0xFF_FF_FF_FF);
		}
	}

	void detachSprite(DxSprite expected)
	{
		if (sprite == null) throw new RuntimeException(decode(""));
		// The caller must name the sprite that is currently attached, so mismatched attach and
		// detach pairs fail at once.
		if (sprite != expected) throw new RuntimeException(decode(""));
		sprite = null;
	}

	DxSprite getSprite()
	{
		if (sprite == null) throw new RuntimeException(decode(""));
		return sprite;
	}

	public static DirectXSurface obtainFromSource(ResourceProvider provider, DxControl dxControl, DxBlitRenderer blitRenderer)
	{
		DirectXSurface surface = (DirectXSurface)pool.acquireInstance();
		surface.source = blitRenderer;
		// The buffer and the DirectX surface both take the blit renderer's size.
		int width = blitRenderer.getWidth();
		int height = blitRenderer.getHeight();
		surface.fromPixels = false;
		surface.attach(RenderBuffer.obtain(provider,width,height));
		DxSurface dxSurface = dxControl.getSurface(width,height);
		if (dxSurface == null) throw new RuntimeException(decode(""));
		DxColor color = DxColor.newDxColor();
		color.set(0);
		dxSurface.surfaceFill(0,0,width,height,color);
		color.delete();
		surface.dxSurface = dxSurface;
		surface.control = dxControl;
		return surface;
	}

	public static DirectXSurface obtainFromControl(DxControl dxControl, DxBlitRenderer blitRenderer, RenderBuffer buffer)
	{
		if (dxControl == null || blitRenderer == null) throw new RuntimeException(decode(""));
		DirectXSurface surface = (DirectXSurface)pool.acquireInstance();
		surface.control = dxControl;
		surface.source = blitRenderer;
		surface.fromPixels = true;
		// The buffer is attached first, because getWidth, getHeight and getPixels read from it
		// when the surface is created.
		surface.attach(buffer);
		DxSurface dxSurface = dxControl.getSurface(surface.getWidth(),surface.getHeight(),surface.getPixels());
		if (dxSurface == null) throw new RuntimeException(decode(""));
		surface.dxSurface = dxSurface;
		return surface;
	}

	public void releaseResources()
	{
		// Nulling the field lets repeated calls do nothing.
		if (dxSurface != null)
		{
			control.deleteSurface(dxSurface);
			dxSurface = null;
		}
	}

	public void restoreResources()
	{
		// Frees the old surface before creating its replacement, then rebuilds it the same way it
		// was first obtained.
		releaseResources();
		int width = getWidth();
		int height = getHeight();
		DxSurface created;
		if (fromPixels)
		{
			int[] pixels = getPixels();
			created = control.getSurface(width,height,pixels);
			if (created == null) throw new RuntimeException(decode(""));
		}
		else
		{
			created = control.getSurface(width,height);
			if (created == null) throw new RuntimeException(decode(""));
			DxColor color = DxColor.newDxColor();
			color.set(0);
			created.surfaceFill(0,0,width,height,color);
			color.delete();
		}
		dxSurface = created;
		dirty = true;
	}

	public void delete()
	{
		pool.releaseInstance(this);
	}

	public void reuse()
	{
		super.reuse();
		// Clears per-use state. The control reference is cleared in recycle instead.
		dxSurface = null;
		sprite = null;
		source = null;
		fromPixels = false;
		dirty = false;
	}

	public void recycle()
	{
		RenderBuffer buffer = detach();
		// Requires the buffer, the DirectX surface and the source to be present, and the sprite to
		// be detached, before freeing anything.
		if (buffer == null) throw new RuntimeException(decode(""));
		if (dxSurface == null) throw new RuntimeException(decode(""));
		if (source == null) throw new RuntimeException(decode(""));
		if (sprite != null) throw new RuntimeException(decode(""));
		control.deleteSurface(dxSurface);
		dxSurface = null;
		source = null;
		control = null;
		buffer.tryDelete();
		super.recycle();
	}
	private boolean fromPixels;
	private boolean dirty;
	private DxSprite sprite;
	private DxBlitRenderer source;
	private DxControl control;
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
			cs[i] = (char)(cs[i] ^ (i % 5 == 0 ? 17
					: i % 5 == 1 ? 98
							: i % 5 == 2 ? 29 : i % 5 == 3 ? 124 : 1));
		return new String(cs);
	}

	static
	{
		pool = new ManagedPool(DirectXSurface.class);
	}
}
