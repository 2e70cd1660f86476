/*
 * Holds a DirectX surface sized from an attached RenderBuffer. createFromContext makes it blank
 * and createFromBuffer fills it from the buffer's pixels, and fromPixels records which path was
 * used so restoreResources can rebuild the surface the same way after releaseResources. Drawing
 * copies regions from other SurfaceRenderers or fills rectangles directly on the surface. A sprite
 * bound with bindSprite takes this frame's blend and transparency-color settings and is read back
 * by getSprite for painting; unbindSprite must receive that same sprite.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.event.ResourceProvider;
import neat.system.wrapper.directx.DxColor;
import neat.system.wrapper.directx.DxControl;
import neat.system.wrapper.directx.DxSprite;
import neat.system.wrapper.directx.DxSurface;

/** A renderer which exports it's output to a directx surface */
public class SurfaceRenderer 
	extends SpriteNode
	implements Controllable
{
	private static ManagedPool pool = new ManagedPool(SurfaceRenderer.class);

	/**
	 * When set, this must be the same buffer that recycle detaches; recycle then deletes it.
	 */
	private RenderBuffer buffer;
	private DxSurface dxSurface;
	private DxSprite sprite;	
	private DxControl control;
	/**
	 * true when the surface was built from the buffer's pixels, so a restore re-uploads them
	 * instead of creating a blank surface.
	 */
	private boolean fromPixels;

	/** Copy a region of another surface renderer into this surface */
	public void drawImageRegion(SpriteNode frame, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		if (frame == null)
			throw new RuntimeException(decode("") + frame);

		// The source rectangle becomes fractions of the source size. For example, sx1=16 on a
		// 64-wide source gives left 0.25.
		if (frame instanceof SurfaceRenderer) {
			DxSurface source = ((SurfaceRenderer)frame).getSurface();
			float left = (float)sx1 / frame.getWidth();
			float top = (float)sy1 / frame.getHeight();
			float right = (float)sx2 / frame.getWidth();
			float bottom = (float)sy2 / frame.getHeight();

			int width = dx2 - dx1;
			int height = dy2 - dy1;

			// The destination must have a positive size, or the copy throws.
			if (width > 0 && height > 0) {
				dxSurface.surfaceCopy(dx1, dy1, width, height, source, left, top, right, bottom);
				return;
			}
			throw new RuntimeException(decode("") + width + "" + height);
		}
		throw new RuntimeException(decode("") + frame.getClass());
	}

	/** Fill a rectangle of the surface with a color */
	public void fillRect(int x, int y, int w, int h, int argb) {
		// The color object is deleted right after a successful fill.
		DxColor color = DxColor.newDxColor();
		color.set(argb);
		if (w > 0 && h > 0) {
			dxSurface.surfaceFill(x, y, w, h, color);
			color.delete();
			return;
		}
		throw new RuntimeException(decode("") + w + "" + h);
	}

	/** Bind a sprite and apply the transparency settings to it */
	void bindSprite(DxSprite newSprite) {
		this.sprite = newSprite;

		// A blended frame passes its source and destination blend to the sprite; otherwise
		// transparency is turned off.
		if (isBlended())
			sprite.tempSetTransparency(getSourceBlend(), getDestBlend());
		else
			sprite.tempDisableTransparency();

		// Without a set transparency color, the sprite receives 0xFFFFFFFF.
		if (isTransparencyColorSet())
			sprite.tempSetTransparencyColor(getTransparencyColor());
		else
			sprite.tempSetTransparencyColor(0xFFFFFFFF);
	}

	/** Release this renderable from a specific sprite */
	void unbindSprite(DxSprite sprite) {
		// Unbinding with nothing bound, or with a different sprite, throws.
		if (this.sprite == null) {
			throw new RuntimeException(decode(""));
		}
		if (this.sprite != sprite) {
			throw new RuntimeException(decode(""));
		}
		this.sprite = null;
	}

	/**
	 * Throws while no sprite is bound, so DxBlitRenderer can only draw frames that are currently
	 * bound.
	 */
	DxSprite getSprite() {
		if (sprite == null) {
			throw new RuntimeException(decode(""));
		}
		return sprite;
	}

	DxSurface getSurface() {
		return dxSurface;
	}

	/**
	 * Nulling the surface makes a repeated release a no-op.
	 */
	public void releaseResources() {
		if (dxSurface != null) {
			control.deleteSurface(dxSurface);
			dxSurface = null;
		}
	}
	public void restoreResources() {
		releaseResources();

		DxSurface next;
		int width = getWidth();
		int height = getHeight();

		// The pixel path reads the pixels from the attached buffer again, so the restored surface
		// holds the buffer's current content.
		if (fromPixels) {
			int[] palette = getPixels();
			next = control.getSurface(width, height, palette);
			if (next == null) {
				throw new RuntimeException(decode(""));
			}
		}
		else {
			// Create the surface
			next = control.getSurface(width, height);

			if (next == null) {
				throw new RuntimeException(decode(""));
			}
		}

		dxSurface = next;
	}

	/**
	 * The RenderBuffer comes from the provider at width by height, and the surface starts blank at
	 * the same size.
	 */
	public static SurfaceRenderer createFromContext(ResourceProvider driver, DxControl control, int width, int height) {
		SurfaceRenderer x = (SurfaceRenderer) pool.acquireInstance();

		x.fromPixels = false;
		x.attach(RenderBuffer.obtain(driver, width, height));

		x.control = control;
		
		// Create the surface
		DxSurface surface = control.getSurface(width, height);

		if (surface == null) {
			throw new RuntimeException(decode(""));
		}

		x.dxSurface = surface;

		return x;
	}

	/**
	 * The argument checks run before a pool instance is taken, so bad input acquires nothing.
	 */
	public static SurfaceRenderer createFromBuffer(DxControl control, RenderBuffer buffer) {
		if (control == null || buffer == null)
			throw new RuntimeException(decode(""));

		SurfaceRenderer x = (SurfaceRenderer) pool.acquireInstance();

		x.fromPixels = true;
		x.attach(buffer);

		x.control = control;

		// Use our pixels to create the surface
		DxSurface surface = control.getSurface(x.getWidth(), x.getHeight(), x.getPixels());
			
		if (surface == null) {
			throw new RuntimeException(decode(""));
		}

		x.dxSurface = surface;

		return x;
	}

	/** 
	 * Delete this renderer, all data will be lost
	 */
	public void delete() {
		pool.releaseInstance(this);
	}
	/**
	 * Clears per-use state so a pooled instance starts without a surface, sprite or buffer.
	 */
	public void reuse() {
		super.reuse();
		dxSurface = null;
		sprite = null;
		buffer = null;
		fromPixels = false;
	}
	public void recycle() {
		// detach must return a buffer; an instance with none attached cannot be recycled.
		RenderBuffer next = detach();
		if (next == null) {
			throw new RuntimeException(decode(""));
		}
		if (buffer != null) {
			if (buffer != next) {
				throw new RuntimeException(decode(""));
			}
			buffer.delete();
			buffer = null;
		}

		control.deleteSurface(dxSurface);
		dxSurface = null;
		if (dxSurface != null) 
			throw new RuntimeException(decode(""));
		// The sprite must already have been unbound, normally by SpriteRenderer.onRelease.
		if (sprite != null)
			throw new RuntimeException(decode(""));
		
		// The detached buffer is passed to tryDelete after the surface is freed.
		next.tryDelete();

		super.recycle();
	}

	/** Decode an obfuscated string constant */
	private static String decode(String text) {
		// Same per-position XOR as the other renderers, keyed by index modulo 5.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 20;
					break;
				case 1:
					key = 15;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 1;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
