/*
 * Draws source frames onto a pooled drawable by reusing each source frame's own sprite. The source
 * rectangle becomes normalized UV coordinates, and the destination rectangle sets the sprite's
 * position and size before it is painted through the held DxControl. Instances come from a
 * class-wide ManagedPool through create, which attaches a RenderBuffer, and go back through
 * delete. reuse clears the control, and recycle refuses an instance that still holds one.
 * Pixel-level reads and writes throw.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.graphics.renderer.DrawableBase;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.event.ResourceProvider;
import neat.system.wrapper.directx.DxControl;
import neat.system.wrapper.directx.DxSprite;

/** The screen surface: draws each given frame through that frame's own sprite */
public class DxBlitRenderer
	extends DrawableBase
{
	private static ManagedPool pool = new ManagedPool(DxBlitRenderer.class);

	/**
	 * Paint target for drawImageRegion; it must be null again by the time recycle runs.
	 */
	DxControl control;

	/** Change the color of a certain pixel */
	public void setTint(int x, int y, int argb) {
		// Every call throws, so callers cannot write single pixels on this surface.
		throw new RuntimeException(decode(""));
	}

	/** Get the color of a certain pixel */
	public int getPixel(int x, int y) {
		throw new RuntimeException(decode(""));
	}

	/** Paint from a surface to this surface */
	public void drawImageRegion(SpriteNode frame, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2) {
		DxSprite sprite;

		if (frame == null)
			throw new RuntimeException(decode("") + frame);

		// Only these two frame kinds carry a sprite. SurfaceRenderer.getSprite throws unless a
		// sprite was bound with bindSprite first.
		if (frame instanceof DirectXSurface)
			sprite = ((DirectXSurface)frame).getSprite();
		else
		if (frame instanceof SurfaceRenderer)
			sprite = ((SurfaceRenderer)frame).getSprite();
		else
			throw new RuntimeException(decode("") + frame.getClass());

		// The float cast keeps the fractions from truncating to 0. For example, sx1=32, sy1=0,
		// sx2=96, sy2=64 on a 128x64 frame gives UV (0.25, 0, 0.75, 1).
		sprite.setSurfaceUV(
				(float)sx1 / frame.getWidth(),
				(float)sy1 / frame.getHeight(),
				(float)sx2 / frame.getWidth(),
				(float)sy2 / frame.getHeight()
			);

		int width = dx2 - dx1;
		int height = dy2 - dy1;

		// An empty or inverted destination, such as dx2 == dx1, throws instead of painting.
		if (width <= 0 || height <= 0)
			throw new RuntimeException(decode("") + width + "" + height);
		
		// For example, dx1=10, dy1=20, dx2=74, dy2=52 places the sprite at (10,20) with size
		// 64x32.
		sprite.setTopLeft(dx1, dy1);
		sprite.setSize(width, height);
		sprite.paint(control);
	}

	public int[] getPixels() {
		throw new RuntimeException(decode(""));
	}

	public static DxBlitRenderer create(ResourceProvider provider, int x, int y) {
		DxBlitRenderer r = (DxBlitRenderer) pool.acquireInstance();
		r.attach(RenderBuffer.obtain(provider, x, y));
		return r;
	}

	/** 
	 * Delete this renderer, all data will be lost
	 */
	public void delete() {
		pool.releaseInstance(this);
	}
	public void reuse() {
		super.reuse();
		control = null;
		
	}
	public void recycle() {
		// recycle only accepts an instance whose control has been cleared.
		if (control != null)
			throw new RuntimeException(decode(""));
		super.recycle();
	}

	/** Decode an obfuscated string constant */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		// Each character is XORed with one of five keys chosen by index modulo 5; index 7, for
		// example, uses the case 2 key. Running the loop twice restores the input.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 86;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 3;
					break;
				case 3:
					key = 51;
					break;
				default:
					key = 1;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
