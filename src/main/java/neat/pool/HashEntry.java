package neat.pool;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class HashEntry implements PoolableObject {
    private static ManagedPool POOL = new ManagedPool(HashEntry.class);
    int hash;
    Object key = null;
    Object value = null;
    HashEntry next = null;

    static HashEntry obtain(int hash, Object key, Object value, HashEntry next) {
	HashEntry e = (HashEntry) POOL.acquireInstance();
	e.init(hash, key, value, next);
	return e;
    }

    public void delete() { POOL.releaseInstance(this); }

    public void reuse() {
	// nothing to do
    }

    public void recycle() {
	key = null;
	value = null;
	next = null;
    }

    protected void init(int hash, Object key, Object value, HashEntry next) {
	this.hash = hash;
	this.key = key;
	this.value = value;
	this.next = next;
    }

    /**
     * @return the key
     */
    public Object getKey() {
	return key;
    }

    /**
     * Get the mapped value.
     *
     * @return the current value
     */
    public Object getValue() { return value; }

    /**
     * Change the map's value.
     *
     * @param value the new value
     * @return the old value
     * @throws NullPointerException
     * 		if <code>value</code> is <code>null</code>
     */
    public Object replaceValue(Object value) {
	if (value == null) throw new NullPointerException();
	Object oldValue = this.value;
	this.value = value;
	return oldValue;
    }

    /**
     * Tests for equality.
     *
     * @return <code>true</code> if the keys and the values are
     *         both <code>null</code> or equal
     */
    public boolean equals(Object o) {
	if (!(o instanceof HashEntry)) return false;
	HashEntry entry = (HashEntry) o;
	return (key == null ? entry.getKey() == null : key.equals(entry.getKey()))
		&& (value == null ? entry.getValue() == null : value.equals(entry.getValue()));
    }

    /**
     * Compute the hash code of the entry.
     *
     * @return the hash code
     */
    public int hashCode() {
	return this.hash ^ (value == null ? 0 : value.hashCode());
    }

    /**
     * Return a string value for this entry.
     *
     * @return the key followed by the value
     */
    public String toString() {
	return key.toString() + "" + value.toString();
    }
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    private static String decryptString(String e) {
        char[] c_arry = e.toCharArray();
        int len = c_arry.length;
        boolean travel = ((len == 1) ? false : true);
        for (int idx = 0; travel ? (idx < len) : (idx = 0) <= len; travel = true, ++idx) {
            char c = c_arry[idx];
            int val = 0;
            switch (idx % 5) {
            case 0:  val = 0x23; break;
            case 1:  val = 0x75; break;
            case 2:  val = 0x25; break;
            case 3:  val = 0x72; break;
            default: val = 0x36; break;
            }
            c_arry[idx] = ((char) (c ^ val));
        }
        return new String(c_arry);
    }
    private static Class cachedClass;
}
