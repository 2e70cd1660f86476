/*
 * Lets a pooled container tell its observers when an element is inserted or removed, or when all
 * elements are cleared. Observers are kept in an ObjectList that is obtained only when the first
 * one is added. Subclasses call notifyInsert, notifyRemove and resetObservers after they change
 * their contents, so that observing iterators can adjust their positions. Each notify pass walks
 * the observers with an iterator obtained from the list and deletes that iterator afterwards. On
 * recycle every observer is detached and the list itself is released.
 */
package neat.pool;

import neat.system.PoolableObject;

public abstract class ObservableNode implements PoolableObject {
	
	/**
	 * Null until the first addObserver, and null again after the last observer is removed or the
	 * node is recycled; every notify method treats null as having no observers.
	 */
	private ObjectList observers = null;

	/**
	 * Registers an observer that is notified of inserts and removals.
	 */
	protected void addObserver(PooledResource observer) {
		if (observers == null) {
			observers = ObjectList.obtain();
		}
		observers.add(observer);
	}
	
	protected void notifyInsert(int index) {
		if (observers == null) return;
		ValueIterator iterator =  observers.iterator();
		while (iterator.hasNext()) {
			PooledResource observer = (PooledResource) iterator.next();
			observer.onInserted(index);
		}
		// The iterator is a pooled object, so it is given back after every pass instead of being
		// kept.
		iterator.delete();
	}
	
	protected void notifyRemove(int index) {
		if (observers == null) return;
		ValueIterator iterator =  observers.iterator();
		while (iterator.hasNext()) {
			PooledResource observer = (PooledResource) iterator.next();
			observer.onRemoved(index);
		}
		iterator.delete();
	}

	protected void resetObservers() {
		if (observers == null) return;
		ValueIterator iterator =  observers.iterator();
		while (iterator.hasNext()) {
			PooledResource observer = (PooledResource) iterator.next();
			observer.onCleared();
		}
		iterator.delete();
	}
	
	/**
	 * Throws IllegalArgumentException for an observer that is not registered; removing the last
	 * one deletes the list and clears the field, so an unobserved node holds no list.
	 */
	void removeObserver(PooledResource iterator) {
		if (!observers.remove(iterator)) {
			throw new IllegalArgumentException(decodeString("") + iterator + decodeString("") + this + decodeString(""));
		}
		if (observers.size() == 0) {
			observers.delete();
			observers = null;
		}
	}
	
	/**
	 * Detaching first makes each observer drop its reference to this node, so it no longer reaches
	 * this node once the list is released.
	 */
	private void releaseObservers() {
		if (observers == null) return;
		ValueIterator iterator = observers.iterator();
		while (iterator.hasNext()) {
			PooledResource observer = (PooledResource) iterator.next();
			observer.detach();
		}
		iterator.delete();
		observers.delete();
		observers = null;
	}

	public void reuse() {
	}
	
	/**
	 * Subclasses that override recycle call super.recycle() first, so their observers are always
	 * detached.
	 */
	public void recycle() {
		releaseObservers();
	}
	
	public abstract void delete();
	
	/**
	 * XORs each character with one of five fixed characters chosen by its position modulo 5;
	 * because XOR undoes itself, applying it twice returns the input.
	 */
	static private String decodeString(String string) {
		char[] chars = string.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			char c = chars[i];
			switch (i % 5) {
			case 0: c ^= '\177'; break;
			case 1: c ^= 'm'; break;
			case 2: c ^= 'P'; break;
			case 3: c ^= 0x16; break;
			default: c ^= 'W';
			}
			chars[i] = c;
			i++;
		}
		return new String(chars);
	}
}
