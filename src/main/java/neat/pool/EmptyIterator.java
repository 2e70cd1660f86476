package neat.pool;

import java.util.NoSuchElementException;
import neat.system.ManagedPool;
import neat.system.Releasable;

public class EmptyIterator implements Cursor, Releasable {

    private static ManagedPool POOL = new ManagedPool(EmptyIterator.class);

    /**
     * A shared empty iterator.
     * Calling delete() on it has no effect.
     */
    public static final Cursor EMPTY = new EmptyIterator();

    public boolean hasNext() { return false; }

    public Object next() {
        throw new NoSuchElementException(decryptString(""));
    }

    public boolean hasCurrent() { return false; }

    public Object current() {
        throw new NoSuchElementException(decryptString(""));
    }

    public int index() {
        throw new NoSuchElementException(decryptString(""));
    }

    public void remove() {
        throw new NoSuchElementException(decryptString(""));
    }

    /**
     * Retrieve a cached empty iterator.
     * Delete it with {@link #delete()} to return it to the pool.
     *
     * @see #EMPTY
     * @return an iterator that doesn't iterate
     */
    public static EmptyIterator getInstance() {
        return (EmptyIterator)POOL.acquireInstance();
    }

    /**
     * Delete an empty iterator instance, returning it to the pool.
     *
     * @see #getInstance()
     */
    public void delete() {
        // the shared instance never goes back to the pool
        if (this != EMPTY) POOL.releaseInstance(this);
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
            case 0:  val = 0x2F; break;
            case 1:  val = 0x1F; break;
            case 2:  val = 0x1C; break;
            case 3:  val = 0x26; break;
            default: val = 0x1F; break;
            }
            c_arry[idx] = ((char) (c ^ val));
        }
        return new String(c_arry);
    }
    private static Class cachedClass;
}
