/*
 * Pooled settings for a SpriteScreen: LayoutNode fields name the nodes and animations, and the
 * numeric fields hold the sprite count, speeds and pulse period. Instances come from newShadow and
 * go back through release. reuse restores the numeric defaults, counts 0 and speeds 1.0, but
 * leaves the LayoutNode fields alone. recycle deletes each LayoutNode still held and nulls it,
 * then hands on to the superclass.
 */
package sprites.config;

import app.applet.config.TextureDescriptor;
import app.scene.Entity;
import app.sprites.SpriteScreen;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

/**
 * Describes a SpriteScreen: the background, how many sprites bounce and the
 * nodes and speeds of the first, the even and the odd ones, the frame
 * animation the first sprite advances when clicked, the particle effect
 * started with the screen, and the period over which the first sprite pulses.
 */
public class SpriteConfig extends TextureDescriptor {

	/**
	 * This object is handled by a pool.
	 */
	private static ManagedPool pool = new ManagedPool(SpriteConfig.class);

	public LayoutNode backgroundName = null;
	public int spriteCount;
	public LayoutNode headName = null;
	public float headSpeed;
	public LayoutNode evenName = null;
	public LayoutNode oddName = null;
	public float speed;
	public LayoutNode animationA = null;
	public LayoutNode animationB = null;
	public int cycleLength;

	/**
	 * Gets the entity for this object.
	 */
	public Entity getOwner() {
		// Always the single SpriteScreen instance, whichever config asks.
		return SpriteScreen.getInstance();
	}

	/**
	 * Returns this object to the pool.
	 */
	public void release() {
		pool.releaseInstance(this);
	}

	/**
	 * Gets the next available instance of this object.
	 */
	public static Animation newShadow() {
		// The pool holds SpriteConfig instances, but the result is typed as Animation.
		return (Animation) pool.acquireInstance();
	}

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		spriteCount = 0;
		headSpeed = 1.0f;
		speed = 1.0f;
		cycleLength = 0;
	}

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		// Each node is deleted once and its field is nulled, so a second recycle skips it.
		if (backgroundName != null) {
			backgroundName.delete();
			backgroundName = null;
		}
		if (headName != null) {
			headName.delete();
			headName = null;
		}
		if (evenName != null) {
			evenName.delete();
			evenName = null;
		}
		if (oddName != null) {
			oddName.delete();
			oddName = null;
		}
		if (animationA != null) {
			animationA.delete();
			animationA = null;
		}
		if (animationB != null) {
			animationB.delete();
			animationB = null;
		}
		super.recycle();
	}
}
