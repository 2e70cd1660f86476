/*
 * Wraps one DxSprite from a DxControl to show a SurfaceRenderer frame. setFrame and
 * restoreResources point the sprite at the frame's surface with full 0..1 UV. onRender binds the
 * sprite to the frame, so the frame applies its blend and transparency-color settings, and
 * onRelease unbinds it. create needs a non-null control and a pooled instance whose control is
 * cleared, and recycle deletes the sprite and clears the control.
 */
package neat.system.graphics;

import neat.system.ManagedPool;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.SpriteNode;
import neat.system.wrapper.directx.DxControl;
import neat.system.wrapper.directx.DxSprite;
import neat.system.wrapper.directx.DxSurface;

public class SpriteRenderer
	extends Renderable2 	
	implements Controllable, Paintable	{
	private static ManagedPool pool = new ManagedPool(SpriteRenderer.class);

	private DxSprite sprite;
	private DxControl control;

	private boolean restored;

	/**
	 * Returns true once after each restoreResources, then false until the next restore.
	 */
	public boolean takeRestored() {
		if (!restored)
			return false;

		restored = false;
		return true;
	}

	public void setFrame(SpriteNode sprite) {
		super.setFrame(sprite);

		// The frame must be a SurfaceRenderer; any other SpriteNode fails this cast with a
		// ClassCastException.
		DxSurface dxsurface = ((SurfaceRenderer)sprite).getSurface();

		this.sprite.setSize(sprite.getBounds().getHeight(), sprite.getBounds().getWidth());
		this.sprite.tempSetSurface(dxsurface);
		this.sprite.setSurfaceUV(0.0f, 0.0f, 1.0f, 1.0f);
	}

	protected void onRender() {
		SpriteNode frame = getFrame();
		((SurfaceRenderer)frame).bindSprite(sprite);
	}

	protected void onRelease() {
		SpriteNode frame = getFrame();
		((SurfaceRenderer)frame).unbindSprite(sprite);
	}

	
	/**
	 * Nulling the sprite makes a repeated call a no-op.
	 */
	public void releaseResources() {
		if (sprite != null) {
			control.deleteSprite(sprite);
			sprite = null;
		}
	}

	public void restoreResources() {
		// The old sprite is deleted before a new one is fetched from the control.
		releaseResources();
		sprite = control.getSprite();
		if (sprite == null) {
			throw new RuntimeException(decode(""));
		}

		// With no frame yet, the new sprite has no surface until setFrame supplies one.
		SpriteNode frame = getFrame();
		if (frame != null) {
			DxSurface dxsurface = ((SurfaceRenderer)frame).getSurface();
			sprite.setSize(frame.getBounds().getHeight(), frame.getBounds().getWidth());
			sprite.tempSetSurface(dxsurface);
			sprite.setSurfaceUV(0.0f, 0.0f, 1.0f, 1.0f);
		}

		restored = true;
	}

	public void markArea(DirtyRegion area) {
		// Only blended sprites add their bounds. An empty area is replaced by those bounds;
		// otherwise the bounds are merged into it.
		if (isBlended()) {
			if (!area.hasArea())
				area.setRect(
					getX(), 
					getY(), 
					getWidth(), 
					getHeight()
					);
			else
				area.addRect(
					getX(),
					getY(),
					getWidth(),
					getHeight()
				);
		}
	}

	public static SpriteRenderer create(DxControl control) {
		SpriteRenderer x = (SpriteRenderer) pool.acquireInstance();

		if (control == null)
			throw new RuntimeException(decode(""));
		// A pooled instance still holding a control was not recycled, so it is rejected.
		if (x.control != null)
			throw new RuntimeException(decode(""));
		x.control = control;

		x.sprite = control.getSprite();
		if (x.sprite == null)
			throw new RuntimeException(decode(""));

		return x;
	}
	/** 
	 * Delete this renderer, all data will be lost 
	 */
	public void delete() {
		pool.releaseInstance(this);
	}
	public void reuse() {
		super.reuse();
		restored = false;
	}
	public void recycle() {
		// recycle needs a live sprite, so releaseResources without a later restoreResources makes
		// recycle throw.
		if (sprite == null)
			throw new RuntimeException(decode(""));
		control.deleteSprite(sprite);
		sprite = null;
		control = null;
		super.recycle();
	}

	/** Decode an obfuscated string constant */
	private static String decode(String text) {
		// Same per-position XOR as the other renderers, with this class's own five keys.
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 50;
					break;
				case 1:
					key = 82;
					break;
				case 2:
					key = 2;
					break;
				case 3:
					key = 57;
					break;
				default:
					key = 16;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
