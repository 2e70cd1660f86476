/*
 * Pooled mouse-drag event filled from either an AWT MouseEvent or a DirectX input event. Each
 * obtain takes an instance from this class's pool and fills position, time and button flags
 * through the inherited load, and delete returns it to the pool.
 */
package neat.system.event;

import java.awt.event.MouseEvent;

import neat.system.ManagedPool;
import neat.system.wrapper.directx.DxInputEvent;

public class MouseDragEvent extends MouseEventBase {
	private static ManagedPool pool=new ManagedPool(MouseDragEvent.class);
	private static Class pooledClass;
	
	public static MouseDragEvent obtain(MouseEvent evt) {
		MouseDragEvent inst = (MouseDragEvent)pool.acquireInstance();
		inst.load(evt);
		return inst;
	}
	
	public static MouseDragEvent obtain(DxInputEvent evt) {
		// The DirectX path sets time to 0 and reads position and buttons only.
		MouseDragEvent inst = (MouseDragEvent)pool.acquireInstance();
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
			case 0: key = 49; break;
			case 1: key = 56; break;
			case 2: key = 23; break;
			case 3: key = 115; break;
			default: key = 36; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
