/*
 * Pooled template whose instantiate returns a FadeSprite; its four values hold the two fade
 * speeds, the hold length and the alpha ceiling, and reuse sets all of them to zero.
 */
package app.blast.data;

import app.FadeSprite;
import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * Describes a FadeSprite: it fades in up to maxAlpha, holds, and fades out.
 */
public class FadeConfig extends ElementTemplate {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( FadeConfig.class );

	public float fadeInSpeed;
	public int holdFrames;
	public float fadeOutSpeed;
	public float maxAlpha;

	/**
	 * Creates the element for this template.
	 */
	public SceneElement instantiate() {
		return FadeSprite.obtain();
	}

	/**
	 * Returns this object to the pool.
	 */
	public void release() {
		pool.releaseInstance( this );
	}

	/**
	 * Gets the next available instance of this object.
	 */
	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		// No recycle override here: ElementTemplate.recycle frees the rendererKey.
		super.reuse();
		fadeInSpeed = 0f;
		holdFrames = 0;
		fadeOutSpeed = 0f;
		maxAlpha = 0f;
	}

}
