/*
 * A render manager backed by one DxControl. It hands out DirectX-backed surfaces, sprite
 * renderers, sound and music objects, and each release method casts back to the concrete type its
 * factory created. The constructor takes the control from the service and the Scene from the
 * component, and every factory shares both. trySetFlag negotiates a display mode and then builds
 * the primary blit surface from the scene backdrop's size. Frames and nodes created later draw
 * through that primary surface. Painting is bracketed by begin and end, and end also presents the
 * display.
 */
package neat.system.graphics;

import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.system.ComponentBase;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.LayeredRenderable;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.RenderManager;
import neat.system.graphics.renderer.Renderable;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.wrapper.directx.DirectXService;
import neat.system.wrapper.directx.DxControl;

public class DirectXRenderer extends RenderManager
{
	public Element obtainElement()
	{
		// Each factory here throws when its backend returns null, so callers never receive null.
		DxSpriteRenderer renderer = DxSpriteRenderer.obtain(control);
		if (renderer == null) throw new RuntimeException(decode(""));
		return renderer;
	}

	public void releaseElement(Element element)
	{
		// Accepts only elements from obtainElement. Any other type fails the cast.
		DxSpriteRenderer renderer = (DxSpriteRenderer)element;
		renderer.delete();
	}
	private Scene scene;
	public SpriteNode createScreenFrame()
	{
		// Depends on trySetFlag(true) having built the primary surface, because the frame takes
		// its width and height from it.
		DirectXSurface surface = DirectXSurface.obtainFromSource(scene.getBackendHandle(),control,primarySurface);
		if (surface == null) throw new RuntimeException(decode(""));
		return surface;
	}

	public SpriteNode createNode(RenderBuffer buffer)
	{
		DirectXSurface surface = DirectXSurface.obtainFromControl(control,primarySurface,buffer);
		if (surface == null) throw new RuntimeException(decode(""));
		return surface;
	}

	public void releaseFrame(SpriteNode node)
	{
		DirectXSurface surface = (DirectXSurface)node;
		surface.delete();
	}

	public Renderable2 obtainNode()
	{
		SpriteRenderer canvas = SpriteRenderer.create(control);
		if (canvas == null) throw new RuntimeException(decode(""));
		return canvas;
	}

	public void releaseNode(Renderable2 canvas)
	{
		SpriteRenderer renderer = (SpriteRenderer)canvas;
		renderer.delete();
	}

	public SpriteNode createNodeAt(int nodeWidth, int nodeHeight)
	{
		SurfaceRenderer renderer = SurfaceRenderer.createFromContext(scene.getBackendHandle(),control,nodeWidth,nodeHeight);
		if (renderer == null) throw new RuntimeException(decode(""));
		return renderer;
	}

	public SpriteNode acquireNode(RenderBuffer buffer)
	{
		SurfaceRenderer renderer = SurfaceRenderer.createFromBuffer(control,buffer);
		if (renderer == null) throw new RuntimeException(decode(""));
		return renderer;
	}

	public void removeNode(SpriteNode node)
	{
		SurfaceRenderer renderer = (SurfaceRenderer)node;
		renderer.delete();
	}

	public boolean isGraphicsLost()
	{
		return control.getGraphicsLost();
	}
	private DxControl control;
	public boolean isReady()
	{
		// Always reports ready; readiness is never checked against the control.
		return true;
	}

	public void begin()
	{
		if (control == null) throw new RuntimeException(decode(""));
		control.beginPainting();
	}

	public void end()
	{
		if (control == null) throw new RuntimeException(decode(""));
		// Painting is ended before the display is shown, so the frame that is presented is
		// complete.
		control.endPainting();
		control.showDisplay();
	}
	private int width;
	public int getWidth()
	{
		return width;
	}
	private int height;
	public int getHeight()
	{
		return height;
	}
	private boolean windowed;
	public void setFullScreen(boolean value)
	{
		// The windowed field holds the full-screen state: isFullScreen returns it, and negotiation
		// requests isWindowed as its negation. The call does nothing if the value is unchanged or
		// while modeChanged is false. For example, with windowed false and modeChanged true,
		// setFullScreen(true) sets windowed to true and negotiates; if negotiation fails, windowed
		// goes back to false.
		if (windowed == value) return;
		if (!modeChanged) return;
		final boolean previous = windowed;
		windowed = value;
		if (negotiateWindowMode() == false) windowed = previous;
	}

	public boolean isFullScreen()
	{
		return windowed;
	}

	public void setTransparentRect(int left, int top, int right, int bottom)
	{
		control.setTransparentRect(left,top,right,bottom);
	}
	private DxBlitRenderer primarySurface;
	/**
	 * Applies windowed sets directly. A full-screen set needs a display mode that fits the
	 * backdrop's size and one of its material's formats.
	 */
	private boolean applyMode(neat.system.wrapper.directx.DxSet set)
	{
		if (set.isWindowed == false)
		{
			MaterialItem item = (MaterialItem)scene.getBackdrop();
			if (item == null) return false;
			// A negative size or a missing material refuses the set without touching the control.
			if (item.width < 0 || item.height < 0 || item.material == null) return false;
			boolean applied = false;
			neat.system.wrapper.directx.DxModeDesc desc = neat.system.wrapper.directx.DxModeDesc.newDxModeDesc();
			neat.system.wrapper.directx.DxSet current = control.getSet();
			// The first pass needs the exact size, the second accepts any larger mode
			for (int pass = 0; pass < 2; pass++)
			{
				// Suppose the backdrop is 640x480 with a format of (16,-1,-1,-1,-1). The exact
				// pass tries only 640x480 modes with 16 bits in total. If none of them updates,
				// the second pass also accepts a mode such as 800x600 at 16 bits.
				boolean exact = pass == 0;
				Cursor cursor = item.material.openCursor();
				while (cursor.hasNext())
				{
					ClipRect format = (ClipRect)cursor.next();
					// Walks mode indices until getModeDesc reports no more. A candidate whose
					// update fails moves the search on to the next mode.
					for (int mode = 0; current.getModeDesc(mode,desc); mode = mode + 1)
					{
						boolean sizeMatches = exact ? desc.width == item.width && desc.height == item.height : desc.width >= item.width && desc.height >= item.height;
						if (sizeMatches == false) continue;
						// A negative entry accepts any bit count
						if (format.left >= 0 && desc.bitCount != format.left) continue;
						if (format.top >= 0 && desc.rBitCount != format.top) continue;
						if (format.right >= 0 && desc.gBitCount != format.right) continue;
						if (format.bottom >= 0 && desc.bBitCount != format.bottom) continue;
						if (format.extra >= 0 && desc.aBitCount != format.extra) continue;
						set.mode = mode;
						if (control.update(set) == true)
						{
							applied = true;
							break;
						}
					}
					if (applied == true) break;
				}
				// The cursor is deleted after each pass, and desc is deleted before the method
				// returns.
				cursor.delete();
				if (applied == true) break;
			}
			desc.delete();
			if (applied == false) return false;
			return true;
		}
		else
		{
			if (control.update(set) == false) return false;
		}
		return true;
	}
	private boolean modeChanged;
	/**
	 * Starts from the control's current set. Each return path deletes the set before leaving.
	 */
	private boolean negotiateWindowMode()
	{
		neat.system.wrapper.directx.DxSet set = control.createSet();
		control.getSet(set);
		if (set.isDirectDraw == false)
		{
			// A set that is not DirectDraw is replaced by the optimal set with fixed device and
			// memory flags. It then tries, in order: the requested window mode with audio, without
			// audio, the other window mode with audio, and finally without audio.
			control.getOptimalSet(set);
			set.isD3D = false;
			set.deviceType = neat.system.wrapper.directx.DxSet.DX_DEVICE_HAL;
			set.areRenderingInSystemMemory = false;
			set.areSurfacesInSystemMemory = true;
			set.areSurfacesInVideoMemory = true;
			set.areTransparentSurfacesPaintingInSystemMemory = true;
			modeChanged = true;
			set.isWindowed = windowed == false ? true : false;
			boolean withAudio = true;
			set.isDirectMusic = withAudio;
			set.isDirectSound = withAudio;
			// Tries the requested window mode with and without audio, then the other window mode
			negotiate:
			if (applyMode(set) == false)
			{
				if (withAudio != false)
				{
					set.isDirectMusic = false;
					set.isDirectSound = false;
					if (applyMode(set) == true) break negotiate;
				}
				set.isWindowed = windowed;
				set.isDirectMusic = withAudio;
				set.isDirectSound = withAudio;
				if (applyMode(set) == false)
				{
					if (withAudio == false)
					{
						control.deleteSet(set);
						return false;
					}
					else
					{
						set.isDirectMusic = false;
						set.isDirectSound = false;
						if (applyMode(set) == false)
						{
							control.deleteSet(set);
							return false;
						}
					}
				}
			}
			// Rereads the set that was actually applied. If its window mode differs from the
			// request, windowed follows reality and modeChanged is cleared, which makes later
			// setFullScreen calls do nothing.
			control.getSet(set);
			if (windowed != !set.isWindowed)
			{
				windowed = !set.isWindowed;
				modeChanged = false;
			}
			boolean directSound = set.isDirectSound;
		}
		// On either path, makes the set's isWindowed equal to !windowed. If that cannot be
		// applied, it tries the opposite mode, records it in windowed and clears modeChanged.
		if (set.isWindowed != !windowed)
		{
			set.isWindowed = !windowed;
			if (applyMode(set) == false)
			{
				set.isWindowed = !set.isWindowed;
				if (applyMode(set) == false)
				{
					control.deleteSet(set);
					return false;
				}
				modeChanged = false;
				windowed = !set.isWindowed;
			}
		}
		control.deleteSet(set);
		return true;
	}

	public boolean trySetFlag(boolean enable)
	{
		// Any existing primary surface is deleted first, so trySetFlag(false) only tears it down.
		if (primarySurface != null)
		{
			primarySurface.delete();
			primarySurface = null;
		}
		if (enable == false) return true;
		// A failed negotiation throws. A missing backdrop, checked after negotiation, returns
		// false instead.
		if (negotiateWindowMode() == false) throw new RuntimeException(decode(""));
		MaterialItem item = (MaterialItem)scene.getBackdrop();
		if (item == null) return false;
		width = item.width;
		height = item.height;
		primarySurface = DxBlitRenderer.create(scene.getBackendHandle(),width,height);
		if (primarySurface == null) throw new RuntimeException(decode(""));
		// The primary surface receives the control, is installed as the scene's viewport, and the
		// display is cleared, in that order.
		primarySurface.control = control;
		scene.setViewport(primarySurface);
		control.clearDisplay();
		return true;
	}

	public LayeredRenderable obtainSound()
	{
		return DxSoundRenderer.obtain(control);
	}

	public void releaseSound(LayeredRenderable layer)
	{
		layer.delete();
	}

	public Renderable obtainMusic()
	{
		return DxMusicRenderer.obtain(control);
	}

	public void releaseMusic(Renderable callback)
	{
		callback.delete();
	}

	public void exit(PooledString message)
	{
		// Passes the message to the control and waits 10000 ms, ignoring any interruption, before
		// the JVM exits with status 0.
		control.exit(message);
		try
		{
			Thread.sleep(10000);
		}
		catch (Throwable ignored) {}
		System.exit(0);
	}

	public void openDocument(PooledString document)
	{
		control.openDocument(document);
	}

	DirectXRenderer(DirectXService service, ComponentBase component)
	{
		control = service.getDxControl();
		if (control == null) throw new RuntimeException(decode(""));
		// The control is required, but the scene lookup result is not checked here.
		scene = (Scene)component.lookup(Scene.lookupKey);
	}

	// XORs each character with a five-value key
	private static String decode(String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0, len = cs.length; i < len; i++)
			cs[i] = (char)(cs[i] ^ (i % 5 == 0 ? 'D'
					: i % 5 == 1 ? 29
							: i % 5 == 2 ? 'S' : i % 5 == 3 ? 84
									: 'd'));
		return new String(cs);
	}
}
