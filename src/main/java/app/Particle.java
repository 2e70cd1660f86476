/*
 * Scene element that shows a text node, moves it upward for a fixed number of frames while its
 * alpha shifts linearly from startAlpha to endAlpha, then deletes itself. attach builds the node
 * from a Sprite and hides it until setPosition stores a position and shows it. advance updates
 * position and alpha from elapsed progress, and lateUpdate writes the rounded, centered position
 * and the blend. setPosition must run before advance, which adds to the position vector without a
 * null check.
 */
package app;

import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import app.blast.data.ParticleConfig;
import app.scene.view.Sprite;
import app.scene.view.TextBlock;
import neat.geom.Vector2;
import neat.pool.FloatMath;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class Particle extends SceneElement {
	private static final ManagedPool pool = new ManagedPool(Particle.class);

	private TextBlock sprite = null;
	private int width;
	private int height;
	private Vector2 position = null;
	private float alpha;
	private int elapsed;
	private int duration;

	public int totalFrames;
	public float startScale;
	public float endScale;
	public float startAlpha;
	public float endAlpha;

	/**
	 * Replaces any node already attached, and takes the width from the rendered text.
	 */
	public void attach(final Sprite sprite, final PooledString text) {
		this.detach();
		this.sprite = sprite.createNode(scene);
		this.sprite.setText(scene, text);
		this.width = this.sprite.getTextWidth();
		this.height = sprite.getWidth();
		// Hide the new sprite until we've assigned a position
		this.sprite.hide(scene);
	}

	/**
	 * Does nothing when no node is attached, which attach and recycle both depend on.
	 */
	public void detach() {
		if (this.sprite != null) {
			this.sprite.draw(this.scene);
			this.sprite = null;
		}
	}

	/**
	 * The vector is obtained once and reused; showing here ends the hide applied in attach.
	 */
	public void setPosition(final int x, final int y) {
		if (this.position == null) this.position = Vector2.obtain();
		this.position.set(x, y);
		if (this.sprite != null) this.sprite.show(this.scene);
	}

	@Override
	protected void setTemplate(final ElementTemplate value) {
		super.setTemplate(value);
		if (!(value instanceof ParticleConfig)) throw new RuntimeException(decode("") + value); //$NON-NLS-1$
		final ParticleConfig TEMPLATE = (ParticleConfig)value;
		this.totalFrames = TEMPLATE.totalFrames;
		this.startScale = TEMPLATE.startScale;
		this.endScale = TEMPLATE.endScale;
		this.startAlpha = TEMPLATE.startAlpha;
		this.endAlpha = TEMPLATE.endAlpha;
		// Duration and starting alpha come from the template, overriding the values set in reuse.
		this.duration = this.totalFrames;
		this.alpha = this.startAlpha;
	}

	@Override
	public void advance(final int deltaFrames) {
		super.advance(deltaFrames);
		// End conditions
		final int PREVIOUS_ELAPSED = this.elapsed;
		this.elapsed += deltaFrames;
		// The element releases itself when elapsed reaches duration, so a duration of 0 ends on
		// the first advance.
		if (this.elapsed >= this.duration) {
			this.delete();
			return;
		}
		final float LINEAR_POSITION = this.elapsed / (float)this.duration;
		// Scale
		final float SCALE = this.startScale + (this.endScale - this.startScale) * ((PREVIOUS_ELAPSED / (float)this.duration + LINEAR_POSITION) / 2);
		// A temporary pooled vector points up as negative y and is deleted after use.
		final Vector2 velocity = Vector2.obtain();
		velocity.set(0.0f, -1.0f);
		velocity.scale(SCALE * deltaFrames);
		this.position.add(velocity);
		velocity.delete();
		// Alpha
		this.alpha = this.startAlpha + (this.endAlpha - this.startAlpha) * LINEAR_POSITION;
	}

	@Override
	public void lateUpdate() {
		super.lateUpdate();
		if (this.sprite == null) return;
		if (this.position != null) this.sprite.setPosition(this.scene, FloatMath.round(this.position.x) - this.width / 2, FloatMath.round(this.position.y) - this.height / 2);
		// The second blend weight is 1 - alpha, so the two weights always sum to 1.
		this.sprite.setBlend(this.scene, this.alpha, 1 - this.alpha);
	}

/* SceneElement implementation */

	public static Particle obtain() {
		return (Particle)pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		super.reuse();
		this.width = 0;
		this.height = 0;
		this.alpha = 1;
		this.elapsed = 0;
	}

	/**
	 * Detaches the node and frees the position vector before the base recycle.
	 */
	public void recycle() {
		this.detach();
		if (this.position != null) {
			this.position.delete();
			this.position = null;
		}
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
				case 0: KEY = 63; break;
				case 1: KEY = 79; break;
				case 2: KEY = 105; break;
				case 3: KEY = 123; break;
				default: KEY = 104; break;
			}
			CHARS[index] = (char)(CHARS[index] ^ KEY);
			index++;
		}
		return new String(CHARS);
	}
}
