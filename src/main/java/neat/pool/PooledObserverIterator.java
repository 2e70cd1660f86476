package neat.pool;

import neat.system.ManagedPool;

public class PooledObserverIterator extends PooledResource {
	
	private static ManagedPool pool = new ManagedPool(PooledObserverIterator.class);
	
	private ObjectList list = null;
	private int index = -1;
	private boolean hasCurrent = false;
	private static Class poolClass;
	
	protected void setSource(ObservableNode node) {
		list = (ObjectList) node;
	}
	
	protected ObservableNode getSource() {
		return list;
	}
	
	protected void detach() {
		list = null;
	}
	
	protected void onInserted(int position) {
		if (position <= index) {
			index++;
		}
	}
	
	protected void onRemoved(int position) {
		if (position <= index) {
			if (position == index) {
				hasCurrent = false;
			}
			index--;
		}
	}
	
	protected void onCleared() {
		index = -1;
		hasCurrent = false;
	}
	
	/**
	 * Check to see if any values remain to be returned.
	 * 
	 * @return boolean	true if there are still values available, otherwise false.
	 */
	public boolean hasNext() {
		return (index + 1 < list.size());
	}
	
	/**
	 * Return the next value and advance to the next one.
	 * 
	 * @return Object	the next value.
	 */
	public Object next() {
		hasCurrent = true;
		Object value = list.get(++index);
		return value;
	}
	
	/**
	 * Returns true if current() would return a value.
	 * 
	 * @return boolean  true if current() would return a value, otherwise false.
	 */
	public boolean hasCurrent() {
		return hasCurrent;
	}
	
	/**
	 * Returns the last value returned by next().
	 * 
	 * @returns Object	the last value returned by next().
	 */
	public Object current() {
		return list.get(index);
	}

	/**
	 * Return the index of the most recent value from next()
	 * 
	 * @return int - the index of the last value returned by next()
	 */
	public int index() {
		return index;
	}
	
	/**
	 * Remove the most recent object returned by next() from the ObjectList.
	 */
	public void remove() {
		list.removeAt(index);
	}

	public static PooledObserverIterator obtain(ObjectList list) {
		PooledObserverIterator observer = (PooledObserverIterator) pool.acquireInstance();
		observer.setSource(list);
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
	
	static private String decodeString(String string) {
		char[] chars = string.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			char c = chars[i];
			switch (i % 5) {
			case 0: c ^= '\035'; break;
			case 1: c ^= 'M'; break;
			case 2: c ^= '3'; break;
			case 3: c ^= '!'; break;
			default: c ^= 0x10;
			}
			chars[i] = c;
			i++;
		}
		return new String(chars);
	}
}
