/*
 * Holds the floating-point position and velocity of one moving image, pooled so that SpriteScreen
 * can take and return sprites without allocating. reuse zeroes the motion fields and recycle drops
 * the image; SpriteScreen fills every field after obtain and advances them on each step.
 */
package app.sprites;

import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.graphics.renderer.Renderable2;

public class Sprite implements PoolableObject {

	private static ManagedPool pool = new ManagedPool(Sprite.class);
	private static Class classRef;

	/**
	 * SpriteScreen reads this image's size to work out bounds, so it must be set before the sprite
	 * is stepped.
	 */
	public Renderable2 image = null;
	/**
	 * Kept as floats so small per-step moves add up; only the whole-number part reaches the image.
	 */
	public float posX, posY;
	/**
	 * Distance per time unit; SpriteScreen negates a component each time the sprite hits an edge
	 * on that axis.
	 */
	public float velX, velY;

	public static Sprite obtain() {
		return (Sprite) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		// Resets the motion only; the image reference is cleared separately in recycle.
		posX = 0.0F; posY = 0.0F; velX = 0.0F; velY = 0.0F;
	}

	public void recycle() {
		this.image = null;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XORs each char with a key that repeats every five positions
	private static String decodeField(String s) {
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 45;
					break;
				case 1:
					key = 73;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 120;
					break;
				default:
					key = 5;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
