/*
 * Scene element that fades its sprite in to maxAlpha, holds it for holdFrames, fades it out, and
 * returns itself to the pool once alpha reaches zero. setTemplate copies the timing values from a
 * FadeConfig and picks a random starting frame. advance moves the three-state machine forward by
 * the frame delta, and lateUpdate pushes the current alpha to the render node. centerAt places and
 * activates the sprite.
 */
package app;

import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import app.blast.data.FadeConfig;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Renderable2;

public class FadeSprite extends SceneElement {
	private static final ManagedPool pool = new ManagedPool(FadeSprite.class);

	private static final int STATE__FADE_IN = 0;
	private static final int STATE__HOLD = 1;
	private static final int STATE__FADE_OUT = 2;

	private int state;
	private float alpha;
	private int holdElapsed;

	public float fadeInSpeed;
	public int holdFrames;
	public float fadeOutSpeed;
	public float maxAlpha;

	/**
	 * Subtracts half the sprite's size so its center lands on the point; a 32x16 sprite centered
	 * at (100,50) is placed at (84,42). A missing render node is ignored.
	 */
	public void centerAt(final int x, final int y) {
		final Renderable2 sprite = this.getRenderNode();
		if (sprite == null) return;
		sprite.setPosition(x - sprite.getWidth() / 2, y - sprite.getHeight() / 2);
		sprite.setActive(true);
	}

	@Override
	protected void setTemplate(final ElementTemplate value) {
		super.setTemplate(value);
		// Any template that is not a FadeConfig is rejected, and the template is appended to the
		// message.
		if (!(value instanceof FadeConfig)) throw new RuntimeException(decode("") + value); //$NON-NLS-1$
		final FadeConfig TEMPLATE = (FadeConfig)value;
		this.fadeInSpeed = TEMPLATE.fadeInSpeed;
		this.holdFrames = TEMPLATE.holdFrames;
		this.fadeOutSpeed = TEMPLATE.fadeOutSpeed;
		this.maxAlpha = TEMPLATE.maxAlpha;
		final Renderable2 sprite = this.getRenderNode();
		// The starting frame comes from the scene's randomInt over the frame count.
		if (sprite != null) sprite.setIndex(this.scene.randomInt(sprite.getFrameCount()));
	}

	@Override
	public void advance(final int deltaFrames) {
		super.advance(deltaFrames);
		final FadeConfig TEMPLATE = (FadeConfig)this.getTemplate();
		// Advance the fade state
		switch (this.state) {
			case STATE__FADE_IN: {
				this.alpha += this.fadeInSpeed * deltaFrames;
				if (this.alpha >= this.maxAlpha) {
					this.alpha = this.maxAlpha;
					this.state = STATE__HOLD;
					this.holdElapsed = 0;
				}
				break;
			}
			case STATE__HOLD: {
				this.holdElapsed += deltaFrames;
				// With holdFrames 0, the first hold step switches to fade-out.
				if (this.holdElapsed >= this.holdFrames) this.state = STATE__FADE_OUT;
				break;
			}
			case STATE__FADE_OUT: {
				this.alpha -= this.fadeOutSpeed * deltaFrames;
				// The element releases itself and returns at once, so nothing after this touches a
				// pooled instance.
				if (this.alpha <= 0) {
					this.delete();
					return;
				}
				break;
			}
		}
	}

	@Override
	public void lateUpdate() {
		super.lateUpdate();
		final Renderable2 sprite = this.getRenderNode();
		if (sprite == null) return;
		sprite.setBlend(this.alpha, 1);
	}

/* SceneElement implementation */

	public static FadeSprite obtain() {
		return (FadeSprite)pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	 * A reused instance starts fading in from fully transparent; holdElapsed is reset when the
	 * hold begins.
	 */
	public void reuse() {
		super.reuse();
		this.state = STATE__FADE_IN;
		this.alpha = 0;
	}

	public void recycle() {
		super.recycle();
	}

/* String decoding */

	// XORs each character with a key that rotates over five values
	private static String decode(final String VALUE) {
		final char[] CHARS = VALUE.toCharArray();
		final int LENGTH = CHARS.length;
		int index = 0;
		while (index < LENGTH) {
			final int KEY;
			switch (index % 5) {
				case 0: KEY = 13; break;
				case 1: KEY = 72; break;
				case 2: KEY = 119; break;
				case 3: KEY = 107; break;
				default: KEY = 78; break;
			}
			CHARS[index] = (char)(CHARS[index] ^ KEY);
			index++;
		}
		return new String(CHARS);
	}
}
