package neat.pool;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class IntArrayList implements PoolableObject {
    private static ManagedPool POOL = new ManagedPool(IntArrayList.class);
    public static final int DEFAULT_CAPACITY = 10;


    private int[] data = null;
    private int size;
    private int growth;

    private void allocate(int initialCapacity) {
	growth = initialCapacity;
	if (data == null) data = POOL.newIntArray(initialCapacity);
    }

    private void ensureCapacity(int requested) {
	if (data.length < requested) {
	    // make some extra room for next time
	    int[] temp = POOL.newIntArray(requested + growth);
	    System.arraycopy(data, 0, temp, 0, size);
	    // and return the smaller array to the pool
	    POOL.releaseIntArray(data);
	    data = temp;
	}
    }

    public int[] getData() { return data; }

    public int getSize() { return size; }

    public int size() { return getSize(); }

    /**
     * Get the indexed element.
     * 0-based like a normal Java array.
     *
     * @param i index of the element requested
     * @return the object value
     *
     * @throws ArrayIndexOutOfBoundsException
     *     if <pre>i</pre> lies outside the backing array
     */
    public int get(int i) { return data[i]; }

    /**
     * Replace an element in the array.
     * 0-based like a normal Java array.
     *
     * @param i index of the element to replace
     * @param value new value for the specified cell
     */
    public void set(int i, int value) {
	data[i] = value;
    }

    /**
     * Add a new item to the end of the list.
     *
     * @param value new value for a new cell in the list.
     */
    public void add(int value) {
	ensureCapacity(this.size + 1);
	data[size++] = value;
    }

    /**
     * Insert an item.
     *
     * @param i cell to insert before.
     * @param value new value of the new element.
     */
    public void insert(int i, int value) {
	ensureCapacity(this.size + 1);
	makeRoom(i, 1);
	data[i] = value;
    }

    // shifts the elements from startAt on up by roomNeeded cells
    public void makeRoom(int startAt, int roomNeeded) {
	if (roomNeeded < 0) throw new IllegalArgumentException(decryptString("") + roomNeeded + decryptString(""));
	ensureCapacity(this.size + roomNeeded);
	for (int i = size - 1; i >= startAt; --i) {
	    data[i + roomNeeded] = data[i];
	}
	size += roomNeeded;
    }

    public void extend(int by) {
	if (by < 0) throw new IllegalArgumentException(decryptString("") + by + decryptString(""));
        ensureCapacity(this.size + by);
        size += by;
    }

    // removes roomNeeded cells from startAt, or cuts the list at startAt if the range reaches the end
    public void removeRange(int startAt, int roomNeeded) {
	if (roomNeeded < 0) throw new IllegalArgumentException(decryptString("") + roomNeeded + decryptString(""));
	if (startAt + roomNeeded < size) {
	    size -= roomNeeded;
	    for (int i = startAt; i < size; ++i) {
		data[i] = data[i + roomNeeded];
	    }
	} else {
	    if (startAt < 0 || startAt >= size) throw new ArrayIndexOutOfBoundsException(decryptString("") + startAt + decryptString("") );
	    size = startAt;
	}
    }

    public void shrink(int by) {
	if (by < 0) throw new IllegalArgumentException(decryptString("") + by + decryptString(""));
	if (by >= size) size = 0;
	else size -= by;
    }

    public void removeLast() { if (size > 0) --size; }

    public void clear() { size = 0; }

    public static IntArrayList create() {
	IntArrayList l = (IntArrayList) POOL.acquireInstance();
	l.allocate(DEFAULT_CAPACITY);
	return l;
    }

    public static IntArrayList obtain() { return create(); }

    public static IntArrayList withCapacity(int size) {
	IntArrayList l = (IntArrayList) POOL.acquireInstance();
	l.allocate(size);
	return l;
    }

    public void delete() { POOL.releaseInstance(this); }

    public void reuse() { this.size = 0; }

    public void recycle() {}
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
            case 0:  val = 0x01; break;
            case 1:  val = 0x43; break;
            case 2:  val = 0x12; break;
            case 3:  val = 0x0C; break;
            default: val = 0x44; break;
            }
            c_arry[idx] = ((char) (c ^ val));
        }
        return new String(c_arry);
    }
    private static Class cachedClass;
}
