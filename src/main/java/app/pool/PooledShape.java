/*
 * An Animation subclass with four public int fields whose instances come from a shared ManagedPool
 * instead of being built each time. obtain and newShadow both take an instance from the pool and
 * differ only in their declared return type, and release hands the instance back. reuse restores
 * the defaults: state and flags 0, scale and alpha 1.
 */
package app.pool;

import neat.binding.Animation;
import neat.system.ManagedPool;

public class PooledShape extends Animation {
    public int state;
    public int flags;
    public int scale;
    public int alpha;
    /**
     * A single pool for the class, shared by every caller of obtain, newShadow and release.
     */
    private static ManagedPool pool = new ManagedPool(
        PooledShape.class);
    private static Class shapeClass;
    public static boolean enabled;

    public void release() {
        pool.releaseInstance(this);
    }

    public static Animation newShadow() {
        return (Animation)pool.acquireInstance();
    }

    public static PooledShape obtain() {
        return (PooledShape)pool.acquireInstance();
    }

    /**
     * The superclass reset runs first, then these fields return to their defaults, so a reused
     * shape never keeps the values of its previous use.
     */
    public void reuse() {
        super.reuse();
        state = 0;
        flags = 0;
        scale = 1;
        alpha = 1;
    }

    public void recycle() {
        super.recycle();
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Reverses the XOR obfuscation applied to string literals.
    private static String unscramble(String text) {
        // Each character is XORed with one of the masks 7, 39, 41, 85 and 116 picked by index % 5,
        // so index 6 uses 39; a single-character input starts with more at 0, so that character is
        // still processed.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int more = length == 1 ? 0 : 1;
        while (true) {
            if (more != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                more = 0;
            } else {
                char[] work = chars;
                int pos = index;
                while (true) {
                    char ch = work[pos];
                    int mask;
                    switch (index % 5) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 39;
                        break;
                    case 2:
                        mask = 41;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    default:
                        mask = 116;
                        break;
                    }
                    work[pos] = (char)(ch ^ mask);
                    index++;
                    if (length != 0) {
                        more = 1;
                        break;
                    }
                    work = chars;
                    pos = length;
                }
            }
        }
    }
}
