package app;

import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.graphics.renderer.Renderable2;

/**
 * A pooled render state: a renderer together with its alpha value and visibility.
 */
public class PooledRenderState implements PoolableObject {
    /** The pool that can be used by other objects in this class to retrieve instances. */
    private static ManagedPool pool = new ManagedPool(PooledRenderState.class);

    // Instance members.
    public Renderable2 renderer = null;
    public float alpha;
    public boolean visible;

    /** The class of the pooled instances, resolved once. */
    private static Class poolClass;


    /**
     * Get an item from the pool.
     * The object needs to be recycled via {@link #delete delete()} when it is not needed anymore.
     *
     * @return The acquired object.
     */
    public static PooledRenderState obtain() {
        return (PooledRenderState) pool.acquireInstance();
    } // obtain.


    /**
     * Return the object back to its pool.
     */
    @Override
    @SuppressWarnings("all")
    public void delete() {
        pool.releaseInstance(this);
    } // delete.


    /**
     * Initialize the object when its pool obtains it.
     */
    @Override
    public void reuse() {
        // Set the default/blank values.
        alpha = 0;
        visible = false;
    } // reuse.


    /**
     * Clear an item upon being returned to the pool.
     */
    @Override
    public void recycle() {
        // Clear references to avoid memory leaks.
        renderer = null;
    } // recycle.


    /**
     * Retrieve a Class object by name.
     *
     * @param name The class to find.
     *
     * @return The requested class object.
     *
     * @throws NoClassDefFoundError If the class could not be found.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    } // classForName.


    /**
     * Decode an obfuscated string.
     *
     * @param encoded The obfuscated string.
     *
     * @return The decoded string.
     */
    private static String decodeString(String encoded) {
        char[] result = encoded.toCharArray();
        int length = result.length;
        int index = 0;

        // Each character is XORed with a key that repeats every five characters.
        while (index < length) {
            switch (index % 5) {
                case 0:
                    result[index] ^= 104;
                    break;
                case 1:
                    result[index] ^= 53;
                    break;
                case 2:
                    result[index] ^= 31;
                    break;
                case 3:
                    result[index] ^= 94;
                    break;
                default:
                    result[index] ^= 101;
                    break;
            }
            ++index;
        }
        return new String(result);
    } // decodeString.

} // PooledRenderState class.
