package neat.system.graphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import neat.system.ManagedPool;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.DrawableBase;
import neat.system.graphics.renderer.RenderBuffer;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.event.ResourceProvider;

/**
** A renderer which renders to an AWT image
*/

public class GraphicsRenderer2
	extends DrawableBase
{
	private static ManagedPool pool = new ManagedPool(GraphicsRenderer2.class);

	/** Are there changes to the surface? */
	private boolean dirty;
	/** Our target image */
	private Image image;
	/** Image graphics */
	private Graphics graphics;
	/** How much is dirty */
	private DirtyRegion region;

	/** Attach an AWT image to this class */
	private void attachImage(final Image nimage) {
		image = nimage;
		graphics = image.getGraphics();
		region = DirtyRegion.obtain();
	}

	/** Remove the image from this frame */
	private Image detachImage() {
		region.delete();
		region = null;

		Image image2 = image;

		image = null;
		graphics = null;

		return image2;
	}

	/** Adds the region drawn since the last call to area and clears it; clears area if nothing was drawn */
	void takeDirtyRegion(DirtyRegion area) {
		if (region.hasArea()) {
			// Merge with existing region
			area.add(region);
			region.reset();
		}
		else {
			// Nothing drawn, reset the target
			area.reset();
		}
	}

	/** Get the image */
	public Image getImage() {
		return image;
	}

	/** Return whether something was drawn since the last call and clear the flag */
	boolean consumeDirty() {
		boolean frameVisualUpdateRequested = dirty;
		dirty = false;
		return frameVisualUpdateRequested;
	}

	public void drawImageRegion(final SpriteNode frame, final int dx1, final int dy1, final int dx2, final int dy2, final int sx1, final int sy1, final int sx2, final int sy2) {
		super.drawImageRegion(frame, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2);

		Image nimage;

		if (frame instanceof AwtImageSurface) {
			nimage = ((AwtImageSurface)frame).getImage();
		}
		else
		if (frame instanceof PooledDelegateSurface) {
			nimage = ((PooledDelegateSurface)frame).getImage();
		}
		else
			throw new RuntimeException(decode("") + frame.getClass());

		graphics.drawImage(nimage, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);

		region.addRect(
				dx1,
				dy1,
				dx2 - dx1,
				dy2 - dy1
			);

		dirty = true;
	}

	/** Fill the given rectangle with a color */
	public void fillRect(final int x, final int y, final int w, final int h, final int argb) {
		final Graphics gc = graphics;
		gc.setColor(new Color(argb));
		gc.fillRect(x, y, w, h);

		region.addRect(
				x,
				y,
				w,
				h
			);

		dirty = true;
	}

	public static GraphicsRenderer2 create(final ResourceProvider provider, final int w, final int h) {
		final GraphicsRenderer2 renderer = (GraphicsRenderer2) pool.acquireInstance();
		if (w <= 0 || h <= 0) {
			throw new RuntimeException(decode("") + w + decode("") + h);
		}
		final RenderBuffer buffer = RenderBuffer.obtain(provider, w, h);
		renderer.attach(buffer);
		renderer.attachImage(buffer.getImage());
		renderer.dirty = false;

		return renderer;
	}

	/** 
	 * Delete this renderer, all data will be lost
	 */
	public void delete() {
		pool.releaseInstance(this);
	}
	public void reuse() {
		super.reuse();
	}
	public void recycle() {
		super.recycle();
	}

	/** Decode an obfuscated string constant */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 32;
					break;
				case 1:
					key = 90;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 12;
					break;
				default:
					key = 102;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
