/*
 * Pooled template of fade, hold, pulse and alpha values for a PulseEffect. instantiate obtains an
 * effect, and reuse zeroes all six numbers after the ElementTemplate reset.
 */
package app.config;

import app.PulseEffect;
import app.applet.SceneElement;
import app.applet.config.ElementTemplate;
import neat.binding.Animation;
import neat.system.ManagedPool;

/**
 * The values of a {@link PulseEffect}, copied into its same-named fields; the template makes the effect.
 */
public class PulseEffectConfig extends ElementTemplate {
	private static ManagedPool pool = new ManagedPool(PulseEffectConfig.class);

	public float fadeInSpeed;
	public float fadeOutSpeed;
	public int holdTime;
	public float pulseSpeed;
	public float minAlpha;
	public float maxAlpha;

	/**
	 * Each call obtains a separate effect from PulseEffect.obtain.
	 */
	public SceneElement instantiate() {
		return PulseEffect.obtain();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public void reuse() {
		super.reuse();
		fadeInSpeed = 0;
		fadeOutSpeed = 0;
		holdTime = 0;
		pulseSpeed = 0;
		minAlpha = 0;
		maxAlpha = 0;
	}
}
