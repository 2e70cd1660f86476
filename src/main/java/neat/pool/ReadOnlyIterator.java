/*
 * Walks an ObjectList like PooledObserverIterator but cannot change it, because remove always
 * throws. Instances come from a pool of their own.
 */
package neat.pool;

import neat.system.ManagedPool;

public class ReadOnlyIterator extends PooledObserverIterator {

	private static ManagedPool pool = new ManagedPool(ReadOnlyIterator.class);
	private static Class poolClass;
	
	/**
	 * Always throws RuntimeException, whatever the state of the iterator.
	 */
	public void remove() {
		throw new RuntimeException(decodeString(""));
	}
	
	/**
	 * Only the source is set; registering as an observer is left to the caller.
	 */
	public static ReadOnlyIterator obtainReadOnly(ObjectList list) {
		ReadOnlyIterator observer = (ReadOnlyIterator) pool.acquireInstance();
		observer.setSource(list);
		return observer;
	}
	
	public void delete() {
		pool.releaseInstance(this);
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
			case 0: c ^= 'z'; break;
			case 1: c ^= '@'; break;
			case 2: c ^= '6'; break;
			case 3: c ^= 'E'; break;
			default: c ^= 'k';
			}
			chars[i] = c;
			i++;
		}
		return new String(chars);
	}
}
