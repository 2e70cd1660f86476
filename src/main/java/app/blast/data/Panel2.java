/*
 * Pooled panel descriptor holding two Vector titles, four PooledString frames and a PopupMenu
 * listener. Instances come from and return to a class-wide ManagedPool. reuse() adds nothing to
 * the superclass reset, and recycle() deletes and nulls every held reference before calling
 * super.recycle().
 */
package app.blast.data;

import app.ToggleActionView;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.pool.PooledString;
import neat.pool.binding.Shadow;
import neat.pool.binding.Vector;
import neat.system.ManagedPool;

public class Panel2 extends ObjectDescriptor {
	/**
	 * Returns ToggleActionView.getInstance() on every call.
	 */
	public Entity getOwner() {
		return ToggleActionView.getInstance();
	}

	private static ManagedPool pool = new ManagedPool(Panel2.class);

	public static Shadow newShadow() {
		return (Shadow) pool.acquireInstance();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Panel2 obtain() {
		return (Panel2) pool.acquireInstance();
	}

	public Vector titleA = null;
	public Vector titleB = null;
	public PooledString frameA = null;
	public PooledString frameB = null;
	public PooledString frameC = null;
	public PooledString frameD = null;
	public PopupMenu listener = null;

	/**
	 * No field is reset here, so a reused panel starts empty only because the last recycle() set
	 * every reference to null.
	 */
	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		if (titleA != null) {
			titleA.delete();
			titleA = null;
		}
		if (titleB != null) {
			titleB.delete();
			titleB = null;
		}
		if (frameA != null) {
			frameA.delete();
			frameA = null;
		}
		if (frameB != null) {
			frameB.delete();
			frameB = null;
		}
		if (frameC != null) {
			frameC.delete();
			frameC = null;
		}
		if (frameD != null) {
			frameD.delete();
			frameD = null;
		}
		// Recycling deletes the listener too, so a listener still used elsewhere would be deleted
		// under its other holders.
		if (listener != null) {
			listener.delete();
			listener = null;
		}
		super.recycle();
	}

	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError with the same message.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class classRef;
	// XOR-decodes the text with a repeating five-value key
	private static String decodeString(String text) {
		char[] buffer = text.toCharArray();
		int length = buffer.length;
		int i = 0;
		// Empty text returns at once; one-character text skips the first check and is processed
		// immediately.
		int atBoundary = (length == 1 ? 0 : 1);
		char current;
		int value;

		while (true) {
			if (atBoundary != 0) {
				if (i >= length) {
					return new String(buffer);
				}
				atBoundary = 0;
				continue;
			}

			char[] target = buffer;
			int position = i;
			while (true) {
				current = target[position];

				// Remainder 4 takes the default value, completing the five-step cycle.
				switch (i % 5) {
				case 0:
					value = 40;
					break;

				default:
					value = 117;
					break;

				case 1:
					value = 70;
					break;

				case 2:
					value = 42;
					break;

				case 3:
					value = 31;
				}

				target[position] = (char)(current ^ value);

				i += 1;

				if (length != 0) {
					atBoundary = 1;
					break;
				}
				target = buffer;
				position = length;
			}
		}
	}
}
