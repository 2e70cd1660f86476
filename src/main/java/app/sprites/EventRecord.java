/*
 * Supplies pooled ProfiledScreen instances whose scene worker is a pooled ScreenState. Callers
 * take one with obtain, which binds it to a component, and give it back with delete; reuse and
 * recycle add nothing and only forward to the base class.
 */
package app.sprites;

import app.applet.ProfiledScreen;
import app.applet.SceneController;

import neat.system.ComponentBase;
import neat.system.ManagedPool;
import neat.system.event2.EndEvent;

public class EventRecord extends ProfiledScreen {

	/**
	 * One pool shared by the class: obtain draws from it and delete returns to it, so a record
	 * must not be touched after delete.
	 */
	private static ManagedPool pool = new ManagedPool(EventRecord.class);
	private static Class classRef;
	public static boolean flag;

	/**
	 * The base class gets its worker from the ScreenState pool instead of a fresh construction.
	 */
	protected SceneController createWorker() {
		return ScreenState.obtain();
	}

	public void receiveEvent(EndEvent event) {
		super.receiveEvent(event);
	}

	public static EventRecord obtain(ComponentBase connector) {
		EventRecord record = (EventRecord) pool.acquireInstance();
		record.attachTo(connector, lock);
		return record;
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
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
	 * only the message.
	 */
	static Class loadClass4(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XORs each char with a key that repeats every five positions
	private static String decodeEvent(String s) {
		// The key index is the position modulo five, so index 7 uses the key for 7 % 5 = 2; since
		// XOR undoes itself, applying this twice restores the input.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 17;
					break;
				case 1:
					key = 116;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
