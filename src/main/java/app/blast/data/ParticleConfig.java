/*
 * Pooled template whose instantiate returns a Particle; it stores a frame count and start and end
 * values for scale and alpha, and reuse zeroes all five, so a reused template starts with every
 * value at 0.
 */
package app.blast.data;

import app.Particle;
import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * Describes a Particle: its life in frames, and its scale and alpha at the start and the end.
 */
public class ParticleConfig extends ElementTemplate {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool( ParticleConfig.class );

	public int totalFrames;
	public float startScale;
	public float endScale;
	public float startAlpha;
	public float endAlpha;

	/**
	 * Creates the element for this template.
	 */
	public SceneElement instantiate() {
		return Particle.obtain();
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
		// The rendererKey is not reset here; ElementTemplate frees it in recycle.
		super.reuse();
		totalFrames = 0;
		startScale = 0f;
		endScale = 0f;
		startAlpha = 0f;
		endAlpha = 0f;
	}

}
