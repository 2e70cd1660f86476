/*
 * Pooled key-down event filled from either an AWT KeyEvent or a DirectX input event. Each obtain
 * takes an instance from this class's pool and fills it through the inherited load, and delete
 * returns it to the pool.
 */
package neat.system.event;

import java.awt.event.KeyEvent;

import neat.system.ManagedPool;
import neat.system.wrapper.directx.DxInputEvent;

public class KeyDownEvent extends KeyEventBase {
	private static ManagedPool pool=new ManagedPool(KeyDownEvent.class);
	private static Class pooledClass;
	
	public static KeyDownEvent obtain(KeyEvent evt) {
		KeyDownEvent inst = (KeyDownEvent)pool.acquireInstance();
		inst.load(evt);
		return inst;
	}
	
	public static KeyDownEvent obtain(DxInputEvent evt) {
		// The DirectX path sets time to 0 and copies only modifiers and key code.
		KeyDownEvent inst = (KeyDownEvent)pool.acquireInstance();
		inst.load(evt);
		return inst;
	}
	
	public void delete() {
		pool.releaseInstance(this);
	}
	
	/** Resolves a class by name, rethrowing a missing class as an error. */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// The checked exception becomes an error, so callers need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/** Unscrambles a string literal stored XOR-encoded with a five-value key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			// The XOR key is chosen by index modulo 5, so applying this twice restores the input.
			switch (i % 5) {
			case 0: key = 42; break;
			case 1: key = 7; break;
			case 2: key = 115; break;
			case 3: key = 96; break;
			default: key = 2; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
