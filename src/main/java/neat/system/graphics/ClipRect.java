/*
 * Pooled Animation that adds four rectangle edges and an extra integer; instances are taken from
 * one ManagedPool through obtain or newShadow and given back through release.
 */
package neat.system.graphics;

import neat.binding.Animation;
import neat.system.ManagedPool;

public class ClipRect extends Animation {
	private static ManagedPool pool = new ManagedPool(ClipRect.class);

	public int left;
	public int top;
	public int right;
	public int bottom;
	public int extra;

	public void release() {
		pool.releaseInstance(this);
	}

	/**
	 * Draws from the same pool as obtain and returns the object typed only as Animation.
	 */
	public static Animation newShadow() {
		return (Animation) pool.acquireInstance();
	}

	public static ClipRect obtain() {
		return (ClipRect) pool.acquireInstance();
	}

	/**
	 * Runs the Animation reset first, then sets each edge to -1 so a pooled instance does not
	 * carry bounds over from its last use.
	 */
	public void reuse() {
		super.reuse();

		this.left = -1;
		this.top = -1;
		this.right = -1;
		this.bottom = -1;
	}

	public void recycle() {
		super.recycle();
	}

	private static Class cachedClass;

	/**
	 * Turns a failed lookup into NoClassDefFoundError, keeping only the message.
	 */
	static Class loadClass(String className) {
		Class class1 = null;

		try {
			class1 = Class.forName(className);
		} catch (ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
		return class1;
	}

	// decodes an encoded string literal by XOR with a five-value key
	private static String xorString(String initialString) {
		// Same character walk as the helper of this name in ByteStreamSource, with its own five
		// key values; empty input yields an empty string.
		char[] initialChars = initialString.toCharArray();
		int length = initialChars.length;
		int keyIndex = 0;
		int charIndex;
		if (length == 1) {
			charIndex = 0;
		} else {
			charIndex = 1;
		}
		while (true) {
			if (charIndex != 0) {
				if (keyIndex >= length) {
					return new String(initialChars);
				}
				charIndex = 0;
				continue;
			}
			char[] characters = initialChars;
			int currentIndex = keyIndex;
			while (true) {
				char characterValue = characters[currentIndex];
				int keyValue;
				switch (keyIndex % 5) {
				case 0:
					keyValue = 4;
					break;

				case 1:
					keyValue = 67;
					break;

				case 2:
					keyValue = 85;
					break;

				case 3:
					keyValue = 30;
					break;

				default:
					keyValue = 90;
					break;
				}
				characters[currentIndex] = 
						(char) (characterValue ^ keyValue);
				keyIndex++;
				if (length != 0) {
					charIndex = 1;
					break;
				}
				characters = initialChars;
				currentIndex = length;
			}
		}
	}

}
