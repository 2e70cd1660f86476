package neat.pool;

/**
 * <code>ObjectStack</code> is a pooled stack of objects backed by an array.
 */
public class ObjectStack implements neat.system.PoolableObject {

    //========================================================================================
    // Instance Management
    //========================================================================================

    private static neat.system.ManagedPool pool;
    static {
        pool = new neat.system.ManagedPool(ObjectStack.class
        );
    }

    /**
     * The starting number of array elements.
     */
    public static final int INITIAL_CAPACITY = 5;

    /**
     * The value by which to grow the array.
     */
    public static final int GROW_SIZE = 5;

    /**
     * The contents of this stack.
     */
    protected Object[] elements = pool.allocateArray(INITIAL_CAPACITY);

    /**
     * The current top of the stack.
     */
    protected int count = 0;

    /**
     * Push a new object on the top of stack.
     * @param object is the object to push.
     */
    public void push(Object object) {
        ensureCapacity(1);
        elements[count++] = object;
    }

    /**
     * Pop an object from the top of stack.
     * @return the popped object, or <code>null</code> if the stack is empty.
     */
    public Object pop() {
        if (count == 0) {
            return (null);
        } else {
            Object object = elements[--count];
            elements[count] = null;
            return (object);
        }
    }

    /**
     * Clear the storage so that elements are no longer associated to this <code>ObjectStack</code>.
     */
    public void clear() {
        for (int i = 0; i < count; i++) {
            elements[i] = null;
        }
        count = 0;
    }

    public boolean equals(Object object) {
        if (!(object instanceof ObjectStack)) {
            return (false);
        }
        ObjectStack other = (ObjectStack)object;
        if (other.count != count) {
            return (false);
        }
        for (int i = 0; i < count; i++) {
            if (!elements[i].equals(other.elements[i])) {
                return (false);
            }
        }
        return (true);
    }

    /**
     * @return <code>true</code> iff no objects are stored.
     */
    public boolean isEmpty() {
        return (count == 0);
    }

    /**
     * @return the number of elements currently on the <code>ObjectStack</code>.
     */
    public int size() {
        return (count);
    }

    /**
     * Pop all elements from this stack, deleting those that implement Releasable.
     */
    public void releaseAll() {
        while (true) {
            Object object = pop();
            if (object == null) {
                return;
            } else if (object instanceof neat.system.Releasable) {
              ((neat.system.Releasable)object).delete();
            }
        }
    }

    /**
     * Ensure that there is enough storage left for the specified number of elements.
     */
    private void ensureCapacity(int n) {
        if (count + n <= elements.length) {
            return;
        }
        Object[] compacted = pool.allocateArray(count+n+GROW_SIZE);
        System.arraycopy(elements, 0, compacted, 0, count);
        pool.recycleObjectArray(elements);
        elements = compacted;
    }

    //========================================================================================
    // Instance Management
    //========================================================================================

    /**
     * Create a new ObjectStack.
     */
    public static ObjectStack create() {
        return ((ObjectStack)pool.acquireInstance());
    }

    /**
     * Return the instance to its ManagedPool.
     */
    public void delete() {
        pool.releaseInstance(this);
    }

    public void reuse() {
        // no op
    }

    /**
     * Clear all elements.
     */
    public void recycle() {
        clear();
    }

    static Class loadClass(String basicName) {
        try {
            return ((Class)Class.forName(basicName));
        } catch (ClassNotFoundException exception) {
            throw new java.lang.NoClassDefFoundError(exception.getMessage());
        }
    }

    // Decodes an obfuscated string constant by XOR with a five-character key.
    private static String decodeString(String name)  {
        char[] buffer = name.toCharArray();
        int offset = 0;
        while (offset < buffer.length) {
            char key;
            switch (offset % 5) {
                case 0: key = '\u002B'; break;
                case 1: key = '\u0012'; break;
                case 2: key = '\u0075'; break;
                case 3: key = 'j'; break;
                default: key = ';';
            }
            buffer[offset] ^= key;
            offset++;
        }
        return (new String(buffer));
    }
}
