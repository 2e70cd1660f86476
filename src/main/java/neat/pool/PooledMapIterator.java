/*
 * Iterates the key list of a PooledHashMap, and its remove deletes the current key's table entry
 * as well as its list element. Navigation comes from PooledObserverIterator, so the index follows
 * insertions and removals in the key list. PooledHashMap.keyIterator obtains one and registers it
 * as an observer of that list.
 */
package neat.pool;

import neat.system.ManagedPool;

public class PooledMapIterator extends PooledObserverIterator {
	
	private static ManagedPool pool = new ManagedPool(PooledMapIterator.class);
	
	private PooledHashMap map = null;
	private static Class poolClass;
	
	private void setMap(PooledHashMap m) {
		map = m;
	}
	
	public void remove() {
		// The current key must be read before super.remove, because removing it from the list
		// shifts the index and clears hasCurrent.
		map.removeInternal(current());
		super.remove();
	}
	
	/**
	 * The source is the map's key list, and the map is kept so that remove can reach its table.
	 */
	public static PooledMapIterator obtain(PooledHashMap m, ObjectList list) {
		PooledMapIterator observer = (PooledMapIterator) pool.acquireInstance();
		observer.setSource(list);
		observer.setMap(m);
		return observer;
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
	 * Turns ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class resolveClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * XORs each character with one of five fixed characters chosen by its position modulo 5;
	 * applying it twice restores the input.
	 */
	static private String decodeString(String string) {
		char[] chars = string.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			char c = chars[i];
			switch (i % 5) {
			case 0: c ^= ')'; break;
			case 1: c ^= '*'; break;
			case 2: c ^= 'Q'; break;
			case 3: c ^= '\026'; break;
			default: c ^= '%';
			}
			chars[i] = c;
			i++;
		}
		return new String(chars);
	}
}
