/*
 * Pooled holder of a copied byte range. obtain takes an instance from the pool, grows its array
 * when it is too small, copies the first len bytes in and records len; delete returns the instance
 * to the pool.
 */
package neat.system.event;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class ByteBlock implements PoolableObject {
	
	private byte[] bytes;
	private int length;
	
	private static final int GROWTH_STEP = 5000;
	
	private static ManagedPool pool = new ManagedPool(ByteBlock.class);
	
	private static Class pooledClass;
	
	public ByteBlock() {
		bytes = new byte[0];
	}
	
	/**
	 * Returns the internal array, which can be longer than getLength and can hold bytes from
	 * earlier uses past that length.
	 */
	public byte[] getBytes() {
		return bytes;
	}
	
	public int getLength() {
		return length;
	}
	
	public static ByteBlock obtain(final byte[] from, final int len) {
		ByteBlock inst = (ByteBlock)pool.acquireInstance();
		// A block grows when len is at least its size: a fresh block of size 0 given 100 bytes
		// gets 5100; later, 3000 fits, while 5100 reallocates to 10100.
		if (len >= inst.bytes.length) {
			inst.bytes = new byte[len + GROWTH_STEP];
		}
		// Throws IndexOutOfBoundsException if from holds fewer than len bytes or len is negative.
		System.arraycopy(from, 0, inst.bytes, 0, len);
		inst.length = len;
		return inst;
	}
	
	/**
	 * Empty, so a pooled block keeps its array and capacity across uses.
	 */
	public void reuse() {
		
	}
	
	public void recycle() {
		
	}
	
	public void delete() {
		pool.releaseInstance(this);
	}
	
	/** Resolves a class by name, rethrowing a missing class as an error. */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/** Unscrambles a string literal stored XOR-encoded with a five-value key. */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
			case 0: key = 84; break;
			case 1: key = 6; break;
			case 2: key = 107; break;
			case 3: key = 44; break;
			default: key = 122; break;
			}
			chars[i] = (char)(chars[i] ^ key);
			i++;
		}
		return new String(chars);
	}
}
