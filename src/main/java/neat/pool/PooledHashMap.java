/*
 * Maps keys to non-null values in a chained hash table, and instances are taken from and returned
 * to a ManagedPool. The map also keeps an ObjectList of its keys, and keyIterator walks that list
 * through a PooledMapIterator registered as the list's observer. The public put and remove methods
 * update both the table and the key list, while putInternal and removeInternal touch only the
 * table. The obtain methods pull an instance and size its table, and reuse and recycle create and
 * release the key list. Custom serialization writes the bucket count, the entry count and every
 * pair, then rebuilds the table when read.
 */
package neat.pool;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import neat.system.ManagedPool;
import neat.system.Releasable;

public class PooledHashMap extends ObservableNode {
	
	private static ManagedPool pool = new ManagedPool(PooledHashMap.class);
	
	/**
	 * The list of keys. It is obtained in reuse and deleted in recycle, and keyIterator observes
	 * it.
	 */
	private ObjectList iterators;
	/**
	 * Kept across recycle because clearTable empties the buckets but keeps the array, so a later
	 * init can reuse it if it is large enough.
	 */
	private transient HashEntry table[] = null;
	private transient int count;
    /**
     * Equal to table length times loadFactor, truncated; putInternal grows the table once count
     * reaches it, before adding a new key.
     */
    private int threshold;
    private float loadFactor;
    private static Class poolClass;
    
    /**
     * The iterator observes the key list, so removals through the list shift its index; callers in
     * this class delete it when they are done.
     */
    public Cursor keyIterator() {
		PooledMapIterator observer = PooledMapIterator.obtain(this, iterators);
		iterators.addObserver(observer);
		return observer;
	}
    
	/**
	 * A key is added to the key list only when it is new; replacing the value of an existing key
	 * leaves the list unchanged. A null value throws NullPointerException before the list is
	 * touched.
	 */
	public Object put(Object key, Object value) {
		Object oldValue = putInternal(key, value);
		if (oldValue == null) {
			iterators.add(key);
		}
		return oldValue;
	}

	/**
	 * Neither the key nor the value is deleted here, unlike removeMapping and removePair.
	 */
	public Object removeKey(Object key) {
		Object oldValue = removeInternal(key);
		if (oldValue != null) {
			iterators.remove(key);
		}
		return oldValue;
	}
	
	public Object remove(Object key) { return removeKey(key); }

	/**
	 * Looks up the stored key that equals the argument, which may be a different instance, so that
	 * exact instance is removed from the list and deleted; the returned value is not deleted.
	 */
	public Object removeMapping(Object key) {
		Object storedKey = findValue(key);
		if (storedKey == null) return null;
		Object oldValue = removeInternal(storedKey);
		if (oldValue != null) {
			iterators.remove(storedKey);
			if (storedKey instanceof Releasable) ((Releasable) storedKey).delete();
		}
		return oldValue;
	}
	
	/**
	 * Returns true only when an entry existed; both its value and its stored key are deleted if
	 * they are Releasable.
	 */
	public boolean removePair(Object key) {
		Object storedKey = findValue(key);
		if (storedKey != null) {
			Object oldValue = removeInternal(storedKey);
			if (oldValue != null) {
				iterators.remove(storedKey);
				if (oldValue instanceof Releasable) ((Releasable) oldValue).delete();
				if (storedKey instanceof Releasable) ((Releasable) storedKey).delete();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Each value is deleted while its key can still be looked up, and the key is deleted only
	 * after i.remove has unlinked it from the table and the list.
	 */
	public void deleteAllEntries() {
		ValueIterator i = keyIterator();
		while (i.hasNext()) {
			Object key  = i.next();
			Object value = get(key);
			if (value instanceof Releasable) ((Releasable) value).delete();
			// A removal from the key list at the current index clears hasCurrent, and in that case
			// remove is skipped.
			if (i.hasCurrent()) {
				i.remove();
			}
			if (key instanceof Releasable) ((Releasable) key).delete();
		}
		i.delete();
		// Empties any buckets that are still filled and clears the key list again.
		clearTable();
	}
	
	/**
	 * Deletes Releasable keys, but values are left as they are.
	 */
	public void clearAll() {
		ValueIterator i = keyIterator();
		while (i.hasNext()) {
			Object key  = i.next();
			i.remove();
			if (key instanceof Releasable) ((Releasable) key).delete();
		}
		i.delete();
		clearTable();
	}
	
	public void clear() { clearAll(); }

	/**
	 * Uses 101 buckets, so the threshold is (int) (101 * 0.75) = 75.
	 */
	public static PooledHashMap obtain() {
		PooledHashMap map = (PooledHashMap) pool.acquireInstance();
		map.initDefaultCapacity();
		return map;
	}

	public static PooledHashMap obtainWithCapacity(int capacity) {
		PooledHashMap map = (PooledHashMap) pool.acquireInstance();
		map.init(capacity, 0.75f);
		return map;
	}

 	public static PooledHashMap obtainWithLoad(int capacity, float loadFactor) {
		PooledHashMap map = (PooledHashMap) pool.acquireInstance();
		map.init(capacity, loadFactor);
		return map;
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	 * Each use taken from the pool gets its own new key list.
	 */
	public void reuse() {
		super.reuse();
		iterators = ObjectList.obtain();
	}

	/**
	 * The order matters because clearTable calls iterators.clear(), so it must run while the key
	 * list still exists.
	 */
	public void recycle() {
		super.recycle();
		clearTable();
		iterators.delete();
		iterators = null;
	}

	/**
	 * A negative capacity or a load factor of zero or less throws IllegalArgumentException. If the
	 * kept table has 211 buckets and init(101, 0.75f) is called, the table is kept and the
	 * threshold is (int) (211 * 0.75) = 158.
	 */
	private void init(int capacity, float loadFactor) {
		if (capacity < 0) {
		 	throw new IllegalArgumentException(decodeString("") + capacity);
		}
		if (loadFactor <= 0.0) {
			throw new IllegalArgumentException(decodeString("") + loadFactor);
		}
		// Buckets are chosen modulo table.length, so the table needs at least one slot.
		if (capacity == 0) capacity = 1;
		this.loadFactor = loadFactor;
		// a table kept from an earlier use is reused when it is large enough
		if (table == null) {
			table = new HashEntry[capacity];
		} else if (table.length < capacity) {
			table = new HashEntry[capacity];
		} else {
			capacity = table.length;
		}
		threshold = (int) (capacity * loadFactor);
	}
	
	private void initCapacity(int capacity) {
		this.init(capacity, 0.75f);
	}
	
	private void initDefaultCapacity() {
		this.init(101, 0.75f);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return (count == 0);
	}
   
	/**
	 * Scans every bucket from the last to the first and returns the key of the first equal value
	 * it finds; with a duplicate value, which key comes back depends on bucket order. A null value
	 * returns null.
	 */
	public Object findKey(Object value) {
		if (value == null) return null;
		HashEntry tab[] = table;
		for (int i = tab.length; i-- > 0;) {
			for (HashEntry e = tab[i]; e != null; e = e.next) {
				if (e.value.equals(value)) {
					return e.key;
				}
		    }
		}
		return null;
	}
   
	/**
	 * Unlike findKey, a null argument throws NullPointerException.
	 */
	public boolean containsValue(Object value) {
		if (value == null) throw new NullPointerException();
		HashEntry tab[] = table;
		for (int i = tab.length; i-- > 0;) {
			for (HashEntry e = tab[i]; e != null; e = e.next) {
				if (e.value.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasValue(Object value) {
	    return containsValue(value);
	}

	public boolean containsKey(Object key) {
		return (findEntry(key) != null);
	}

	public Object get(Object key) {
		HashEntry e = findEntry(key);
		if (e != null) return e.value;
		return null;
	}

	/**
	 * The new capacity is 2n + 1, so an odd size stays odd: 101 becomes 203, with threshold 152.
	 * Entries are relinked rather than copied, and each one goes to the head of its new bucket.
	 */
	protected void rehash() {
		int oldCapacity = table.length;
		HashEntry oldTable[] = table;
		int newCapacity = oldCapacity * 2 + 1;
		HashEntry newTable[] = new HashEntry[newCapacity];
		threshold = (int) (newCapacity * loadFactor);
		table = newTable;
		for (int i = oldCapacity; i-- > 0;) {
			for (HashEntry old = oldTable[i]; old != null;) {
				HashEntry e = old;
				old = old.next;
				// Masking off the sign bit keeps the index at zero or above even for a negative
				// hashCode.
				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}
  
	/**
	 * A null key throws NullPointerException from hashCode. The cached hash is compared first,
	 * then identity, and equals only when the two hashes match.
	 */
	private HashEntry findEntry(Object key) {
		HashEntry tab[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		HashEntry e;
		for (e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash)) {
				if ((e.key == key)) {
					return e;
				}
				if (e.key.equals(key)) {
					return e;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the key instance stored in the map, not the argument.
	 */
	private Object findValue(Object value) {
		HashEntry e = findEntry(value);
		if (e == null) return null;
		return e.key;
	}
	
 
	/**
	 * For an existing key only the value is replaced; the stored key and count stay the same. With
	 * 101 buckets, the new key that arrives when count is 75 triggers a rehash to 203 buckets
	 * before it is inserted.
	 */
	Object putInternal(Object key, Object value) {
		if (value == null) throw new NullPointerException();
		HashEntry tab[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		HashEntry e;
		for (e = tab[index]; e != null; e = e.next) {
			if ((e.hash == hash) && ((e.key == key) || e.key.equals(key))) {
				Object old = e.value;
				e.value = value;
				return old;
			}
	    }
		if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
			rehash();
			tab = table;
			// The bucket index must be recomputed because the table length has changed.
			index = (hash & 0x7FFFFFFF) % tab.length;
		}
		// Create a new entry.
		tab[index] = HashEntry.obtain(hash, key, value, tab[index]);
		count++;
		return null;
	}
   
	/**
	 * Unlinks the matching entry, deletes the HashEntry and returns its value, or null if there is
	 * no match; the key list is left for the caller to update.
	 */
	Object removeInternal(Object key) {
		HashEntry tab[] = table;
		int hash = key.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		HashEntry e;
		HashEntry prev = null;
		for (e = tab[index]; e != null; prev = e, e = e.next) {
			if ((e.hash == hash) && ((e.key == key) || e.key.equals(key))) {
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}
				count--;
				Object oldValue = e.value;
				e.delete();
				return oldValue;
			}
	   }
	   return null;
	}
	
	/**
	 * Deletes each entry, wipes out the table and clears the key list.
	 */
	public void clearTable() {
		HashEntry tab[] = table;
		HashEntry e;
		for (int index = tab.length; --index >= 0;) {
			e = tab[index];
			while (e != null) {
				HashEntry next = e.next;
				e.delete();
				e = next;
			}
			tab[index] = null;
		}
		// The bucket array is kept, so capacity and threshold carry over to the next init.
		count = 0;
		iterators.clear();
	}
	
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		return buffer.toString();
	}
	
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		return false;
	}

	/**
	 * Adds up the hash codes of the keys in the key list, and the int sum wraps around on
	 * overflow.
	 */
	public int hashCode() {
		int result = 0;
		ValueIterator i = keyIterator();
		while (i.hasNext()) {
			Object key = i.next();
			result += key.hashCode();
		}
		i.delete();
		return result;
	}
	
	/**
	 * The stream holds the non-transient fields, then the bucket count and the entry count, then
	 * each key and value, one bucket after another from the last bucket down.
	 */
	private void writeObject(ObjectOutputStream stream)	throws IOException {
		stream.defaultWriteObject();
		stream.writeInt(table.length);
		stream.writeInt(count);
		for (int index = table.length - 1; index >= 0; index--) {
			for (HashEntry e = table[index]; e != null; e = e.next) {
				stream.writeObject(e.key);
				stream.writeObject(e.value);
			}
		}
	}

	private void readObject(ObjectInputStream stream)
	throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		int numBuckets = stream.readInt();
		int numKeys = stream.readInt();
		// For example, 4 keys at 0.75 give 3 + 0 + 3 = 6, which is above 4 and is made odd as 5.
		// The result is then capped at the bucket count that was written.
		int bucketCount = (int) (((float) numKeys) * loadFactor) + (numKeys / 20) + 3;
		if (bucketCount > numKeys) {
			// ensure odd number of buckets
			if ((bucketCount & 0x1) == 0) --bucketCount;
		}
		if (numBuckets > 0 && bucketCount > numBuckets) {
			bucketCount = numBuckets;
		}
		table = new HashEntry[bucketCount];
		// Count starts again from zero because putInternal increments it for every pair it reads.
		count = 0;
		while (numKeys > 0) {
			Object key = stream.readObject();
			Object value = stream.readObject();
			putInternal(key, value);
			--numKeys;
		}
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, carrying the same message.
	 */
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
			case 0: c ^= '6'; break;
			case 1: c ^= 'O'; break;
			case 2: c ^= 'F'; break;
			case 3: c ^= '\024'; break;
			default: c ^= 'v';
			}
			chars[i] = c;
			i++;
		}
		return new String(chars);
	}
}
