package neat.pool;

/**
 * PooledPump is a pooled decorator for a source cursor. It passes hasNext(), next(), hasCurrent() and
 * current() on to the source cursor. index() is not supported, and remove() removes the
 * current element of the source cursor from the sink map.
 *
 * When the instance is recycled, the source cursor is deleted.
 */
public class PooledPump implements Cursor, neat.system.PoolableObject {

    private static neat.system.ManagedPool pool;
    static {
        pool = new neat.system.ManagedPool(PooledPump.class
        );
    }

    private void setSink(ObjectMap map) { this.sink = map; }
    private void setSource(Cursor cursor) { this.source = cursor; }

    private ObjectMap sink = null;
    private Cursor source = null;

    public boolean hasNext() { return source.hasNext(); }
    public Object next() { return source.next(); }
    public boolean hasCurrent() { return source.hasCurrent(); }

    /**
     * Get the current element of the source cursor.
     */
    public Object current() { return source.current(); }

    /**
     * Not supported.
     */
    public int index() {
        throw new IllegalStateException(PooledPump.decodeString(""));
    }

    public void remove() {
        sink.remove(source.current());
    }

    /**
     * Create a new PooledPump instance. The source cursor is deleted when the PooledPump
     * instance is recycled.
     * @param sink the map to remove current elements from.
     * @param source the cursor to use.
     * @return a cursor that passes calls on to the source cursor.
     */
    public static PooledPump create(ObjectMap sink, Cursor source) {
        PooledPump cursor = (PooledPump)pool.acquireInstance();
        cursor.setSink(sink);
        cursor.setSource(source);
        return (cursor);
    }

    public void delete() {
        pool.releaseInstance(this);
    }

    public void reuse() {
    }

    public void recycle() {
        sink = null;
        source.delete();
        source = null;
    }

    static Class loadClass(String name) {
        try {
            return ((Class)Class.forName(name));
        } catch (ClassNotFoundException exception) {
            throw new java.lang.NoClassDefFoundError(exception.getMessage());
        }
    }

    // Decodes an obfuscated string constant by XOR with a five-character key.
    private static String decodeString(String string)  {
        char[] buffer = string.toCharArray();
        int offset = 0;
        while (offset < buffer.length) {
            char key;
            switch (offset % 5) {
                case 0: key = '+'; break;
                case 1: key = 'I'; break;
                case 2: key = 'D' ; break;
                case 3: key = 'Q'; break;
                default: key = '0';
            }
            buffer[offset] ^= key;
            offset++;
        }
        return (new String(buffer));
    }
}
