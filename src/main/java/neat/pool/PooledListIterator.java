/*
 * Iterates an IndexedSlotList whose slots may be empty, moving through slot indices in increasing
 * order and skipping any null slot. It is registered as an observer of the list but never shifts
 * its index: a removal only clears the current flag when it hits the current slot, and a clear
 * resets the position. After detach or recycle the list is null, so hasNext returns false and the
 * accessors throw. Instances come from a ManagedPool through obtain and go back to it through
 * delete.
 */
package neat.pool;

import java.util.NoSuchElementException;
import neat.system.ManagedPool;

public class PooledListIterator extends PooledResource {

	private static ManagedPool pool = new ManagedPool(PooledListIterator.class);
	
	private IndexedSlotList list = null;
	/**
	 * The slot of the last value returned by next; -1 before the first call.
	 */
	private int index = -1;
	private boolean hasCurrent = false;
	private static Class poolClass;
	
	protected void setSource(ObservableNode node) {
		list = (IndexedSlotList) node;
	}
	
	protected ObservableNode getSource() {
		return list;
	}
	
	protected void detach() {
		list = null;
	}
	
	protected void onInserted(int position) {
	}
	
	/**
	 * The index is not shifted, so iteration goes on from the same slot.
	 */
	protected void onRemoved(int position) {
		if (position == index) {
			hasCurrent = false;
		}
	}
	
	protected void onCleared() {
		index = -1;
		hasCurrent = false;
	}
	
	/**
	 * Scans ahead for a non-null slot, so each call is linear in the remaining slots, and next
	 * runs this scan again.
	 */
	public boolean hasNext() {
		if (list == null) return false;
		for (int i = index + 1; i < list.slotCount(); i++) {
			if (list.get(i) != null) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Throws NoSuchElementException when no value is left. Otherwise the scan in hasNext ensures
	 * the loop below stops at a non-null slot before slotCount.
	 */
	public Object next() {
		if (!hasNext()) {
			throw new NoSuchElementException(decodeString(""));
		}
		hasCurrent = true;
		// empty slots are skipped over
		Object value;
		while ((value = list.get(++index)) == null);
		return value;
	}
	
	public boolean hasCurrent() {
		if (list == null) return false;
		return hasCurrent;
	}
	
	public Object current() {
		if (list == null) {
			throw new NullPointerException(decodeString(""));
		}
		if (!hasCurrent) {
			throw new IllegalStateException(decodeString(""));
		}
		return list.get(index);
	}
	
	public int index() {
		if (list == null) {
			throw new NullPointerException(decodeString(""));
		}
		if (!hasCurrent) {
			throw new IllegalStateException(decodeString(""));
		}
		return index;
	}
	
	public void remove() {
		if (list == null) {
			throw new NullPointerException(decodeString(""));
		}
		if (!hasCurrent) {
			throw new IllegalStateException(decodeString(""));
		}
		// Clearing the flag first makes a second remove without next throw IllegalStateException.
		hasCurrent = false;
		list.removeAt(index);
	}
	
	/**
	 * The iterator holds the list, but registering it as an observer happens elsewhere.
	 */
	public static PooledListIterator obtain(IndexedSlotList list) {
		PooledListIterator iterator = (PooledListIterator) pool.acquireInstance();
		iterator.setSource(list);
		return iterator;
	}
	
	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		super.reuse();
	}
	
	/**
	 * Resets position and source so that the next obtain starts fresh.
	 */
	public void recycle() {
		super.recycle();
		list = null;
		index = -1;
		hasCurrent = false;
	}
	
	static Class loadClass(String name) {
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
			case 0: c ^= '<'; break;
			case 1: c ^= 'l'; break;
			case 2: c ^= 'Y'; break;
			case 3: c ^= 'g'; break;
			default: c ^= '\f';
			}
			chars[i] = c;
			i++;
		}
		return new String(chars);
	}
}
