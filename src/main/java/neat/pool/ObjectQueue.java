/*
 * Keeps a pooled FIFO of objects in a circular array. head is the next slot to dequeue and tail
 * the next to fill. size counts every slot from head to tail, holes included, while nonNullCount
 * counts only live entries. remove nulls a slot in place instead of shifting, and dequeue skips
 * such holes, which is why null entries are refused. ensureCapacity grows the array so the wrapped
 * part keeps its order, and recycle clears the queue before the instance goes back to the pool.
 */
package neat.pool;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A pooled FIFO queue backed by a circular object array.
 * <p>
 * Removed entries leave holes that are skipped on dequeue.
 */
public class ObjectQueue implements PoolableObject {
    public static ObjectQueue obtain() {
        return (ObjectQueue)pool.acquireInstance();
    }
    public void delete() {
        pool.releaseInstance(this);
    }
    public void reuse() {
    }
    public void recycle() {
        clear();
    }
    public void enqueue(Object obj) {
        if (obj == null) {
            // Null is refused because a null slot marks an entry removed by remove.
            throw new NullPointerException(xorDecode(""));
        }
        ensureCapacity(1);
        elements[tail ++] = obj;
        // tail wraps to 0 after the last slot. ensureCapacity has already made room, so tail never
        // runs into live entries.
        if (tail >= elements.length) {
            tail = 0;
        }
        size ++;
        nonNullCount ++;
    }

    /***************************************************************************
     * @return Null if empty, else oldest enqueued object.
     */
    public Object dequeue() {
        // Each pass consumes one slot, whether or not it holds an object. If only holes remain,
        // the loop drains them and returns null with size 0.
        while (size > 0) {
            -- size;
            Object obj = elements[head];
            // The slot is nulled so the array keeps no reference to the dequeued object.
            elements[head ++] = null;
            if (head >= elements.length) {
                head = 0;
            }
            if (obj != null) {
                -- nonNullCount;
                return obj;
            }
        }
        return null;
    }
    public void clear() {
        int clearHead = head;
        // Only the size slots starting at head are walked, because dequeue and remove have already
        // nulled every slot outside that range.
        for (int i = 0; i < size; ++ i) {
            elements[clearHead] = null;
            clearHead ++;
            if (clearHead >= elements.length) {
                clearHead = 0;
            }
        }
        nonNullCount = 0;
        size = 0;
        tail = 0;
        head = 0;
    }
    /**
     * Scans from head toward tail and removes only the first element whose equals accepts obj.
     * size is left unchanged, so the nulled slot stays counted until dequeue passes over it.
     */
    public boolean remove(Object obj) {
        int at = head;
        for (int i = 0; i < size; ++ i, ++ at) {
            // Wraps before the slot is read, so a scan that starts near the end continues at index
            // 0.
            if (at >= elements.length) {
                at = 0;
            }
            if ((elements[at] != null) && elements[at].equals(obj)) {
                -- nonNullCount;
                elements[at] = null;
                return true;
            }
        }
        return false;
    }
    public int getNonNullCount() {
        return nonNullCount;
    }
    // pooled type, resolved by name and cached
    private static ManagedPool pool = new ManagedPool(
        ObjectQueue.class
    );
    public static final int DEFAULT_CAPACITY = 5;
    /**
     * Number of spare slots added on each growth beyond what is needed.
     */
    public static final int MIN_GROWTH = DEFAULT_CAPACITY;
    private Object[] elements = pool.newObjectArray(DEFAULT_CAPACITY);
    private int size = 0;
    private int nonNullCount = 0;
    private int tail = 0;
    private int head = 0;
    private void ensureCapacity(int wouldAdd) {
        // Holes count toward size, so they take capacity until they are dequeued.
        if ((size + wouldAdd) <= (elements.length)) {
            return;
        }
        Object[] newElements = pool.newObjectArray(
            size + wouldAdd + MIN_GROWTH
        );
        // the part from tail on moves to the end of the larger array
        int capacityGrowth = newElements.length - elements.length;
        // Example: a full array of 5 with head = tail = 2 becomes 11 slots, a growth of 6. Slots 0
        // to 1 stay in place, slots 2 to 4 move to 8 to 10, and head moves to 8, leaving slots 2
        // to 7 free for tail.
        if (tail != 0) {
            System.arraycopy(elements, 0, newElements, 0, tail);
        }
        System.arraycopy(
            elements, tail, newElements, tail + capacityGrowth,
            elements.length - tail
        );
        pool.recycleObjectArray(elements);
        elements = newElements;
        // When the array is full, head equals tail, so head always moves with the block that was
        // shifted to the end.
        if (head >= tail) {
            head += capacityGrowth;
        }
    }
    private static Class type;
    /**
     * Converts a missing class into NoClassDefFoundError while keeping the message.
     */
    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    // decodes an obfuscated literal by XOR with a repeating five-char key
    private static String xorDecode(String a) {
        char[] ca = a.toCharArray();
        int len = ca.length;
        int i = 0;
        boolean checkEnd = len != 1;
        for (;;) {
            if (checkEnd) {
                if (i >= len) {
                    return new String(ca);
                }
                checkEnd = false;
                continue;
            }
            char[] ta = ca;
            int at = i;
            for (;;) {
                char c = ta[at];
                int key;
                switch (i % 5) {
                    case 0: key = ','; break;
                    case 1: key = 'P'; break;
                    case 2: key = '\r'; break;
                    case 3: key = ','; break;
                    default: key = 'P'; break;
                }
                ta[at] = (char)(c ^ key);
                ++ i;
                if (len != 0) {
                    checkEnd = true;
                    break;
                }
                ta = ca;
                at = len;
            }
        }
    }
}
