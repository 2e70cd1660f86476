/*
 * Pooled mouse-up event filled from either an AWT MouseEvent or a DirectX input event. Each obtain
 * takes an instance from this class's pool and fills position, time and button flags with the
 * inherited load, and delete returns it to the pool.
 */
package neat.system.event;

import java.awt.event.MouseEvent;

import neat.system.ManagedPool;
import neat.system.wrapper.directx.DxInputEvent;

public class MouseUpEvent extends MouseEventBase {
	private static ManagedPool pool=new ManagedPool(MouseUpEvent.class);
	private static Class pooledClass;
	
	public static MouseUpEvent obtain(MouseEvent evt) {
		MouseUpEvent inst = (MouseUpEvent)pool.acquireInstance();
		inst.load(evt);
		return inst;
	}
	
	public static MouseUpEvent obtain(DxInputEvent evt) {
		// The DirectX path sets time to 0 and reads position and buttons only.
		MouseUpEvent inst = (MouseUpEvent)pool.acquireInstance();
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
			case 0: key = 83; break;
			case 1: key = 76; break;
			case 2: key = 75; break;
			case 3: key = 40; break;
			default: key = 108; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
