/*
 * Pooled SceneController that EventRecord uses as its worker. It adds no behaviour of its own:
 * obtain takes an instance from the class pool, delete returns it, and reuse and recycle forward
 * to the base class.
 */
package app.sprites;

import app.applet.SceneController;

import neat.system.ManagedPool;

public class ScreenState extends SceneController {

	/**
	 * Per-class pool; an instance must not be used after delete, because a later obtain may hand
	 * out the same object.
	 */
	private static ManagedPool pool = new ManagedPool(ScreenState.class);
	private static Class classRef;

	public static ScreenState obtain() {
		return (ScreenState) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		super.recycle();
	}

	/**
	 * Wraps the checked lookup failure in NoClassDefFoundError and carries over only its message.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XORs each char with a key that repeats every five positions
	private static String decodeState(String s) {
		// Each character is XORed with the key at its position modulo five.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 31;
					break;
				case 1:
					key = 107;
					break;
				case 2:
					key = 69;
					break;
				case 3:
					key = 25;
					break;
				default:
					key = 105;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
