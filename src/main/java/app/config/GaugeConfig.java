/*
 * Pooled descriptor of a Gauge: image nodes, an event node and the meter's numbers. getOwner
 * obtains the gauge. reuse zeroes only the numbers, while recycle deletes each held node or
 * reference, nulls the field, and then runs the parent's recycle.
 */
package app.config;

import app.Gauge;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.binding.BindingRef;
import neat.system.ManagedPool;

/**
 * The values of a {@link Gauge} (the danger meter); the node makes the meter.
 */
public class GaugeConfig extends ObjectDescriptor {
	private static ManagedPool pool = new ManagedPool(GaugeConfig.class);

	public LayoutNode fillImage;
	public LayoutNode emptyImage;
	public LayoutNode blinkImage;
	/**
	 * A BindingRef rather than a LayoutNode, but recycle deletes and nulls it in the same way.
	 */
	public BindingRef extraImages;
	public LayoutNode eventName;
	public int eventLevel;
	public int maxValue;
	public int unitSize;
	public int fillAmount;
	public int bonusFillAmount;
	public float fillSpeed;
	public int warningLevel;
	public int blinkInterval;

	public Entity getOwner() {
		return Gauge.obtain();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	/**
	 * The object fields are left to recycle; reuse touches only the int and float values.
	 */
	public void reuse() {
		super.reuse();
		eventLevel = 0;
		maxValue = 0;
		unitSize = 0;
		fillAmount = 0;
		bonusFillAmount = 0;
		fillSpeed = 0;
		warningLevel = 0;
		blinkInterval = 0;
	}

	public void recycle() {
		// Each field is checked for null because any of them may be unset. Nulling it after delete
		// keeps a pooled copy from deleting the same object a second time.
		if (fillImage != null) {
			fillImage.delete();
			fillImage = null;
		}
		if (emptyImage != null) {
			emptyImage.delete();
			emptyImage = null;
		}
		if (blinkImage != null) {
			blinkImage.delete();
			blinkImage = null;
		}
		if (extraImages != null) {
			extraImages.delete();
			extraImages = null;
		}
		if (eventName != null) {
			eventName.delete();
			eventName = null;
		}
		super.recycle();
	}
}
