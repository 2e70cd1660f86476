/*
 * Pooled template holding the start and end values of an AngledParticle. instantiate obtains a
 * particle, and reuse zeroes every number after the ElementTemplate reset, so a template taken
 * from the pool starts blank.
 */
package app.config;

import app.AngledParticle;
import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The values of a {@link AngledParticle}, copied into its same-named fields; the template makes the effect.
 */
public class AngledParticleConfig extends ElementTemplate {
	private static ManagedPool pool = new ManagedPool(AngledParticleConfig.class);

	/**
	 * Lifetime plus start/end pairs; reuse sets all of them to zero, so a field never set reads as
	 * zero.
	 */
	public int lifetime;
	public float startSpeed;
	public float endSpeed;
	public float startAlpha;
	public float endAlpha;
	public float startScale;
	public float endScale;

	/**
	 * Obtains a new element on every call and does not attach this template to it.
	 */
	public SceneElement instantiate() {
		return AngledParticle.obtain();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public void reuse() {
		super.reuse();
		lifetime = 0;
		startSpeed = 0;
		endSpeed = 0;
		startAlpha = 0;
		endAlpha = 0;
		startScale = 0;
		endScale = 0;
	}
}
