/*
 * Ties a static PooledString slot to a class-wide ManagedPool of PenTheme objects. getInstance and
 * newShadow acquire from that pool and releaseToPool gives back to it. The static class-lookup
 * helper and the position-keyed string transform do not touch the pool.
 */
package app.blast.data;

import neat.binding.Container;
import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class PenTheme extends Container {
    public static transient PooledString _default;

    /**
     * Built at class initialization from the class literal and shared across all instances and
     * both factories.
     */
    private static ManagedPool shadowHolder = new ManagedPool(
        PenTheme.class
    );

    /**
     * Sends this object back to the shared pool; the caller no longer owns it after this returns.
     */
    @Override
    public void releaseToPool() {
        shadowHolder.releaseInstance(this);
    }

    public static Animation newShadow() {
        return (Animation) shadowHolder.acquireInstance();
    }

    public static PenTheme getInstance() {
        return (PenTheme) shadowHolder.acquireInstance();
    }

    /**
     * Rethrows a failed lookup as an unchecked NoClassDefFoundError that keeps the message and
     * drops the cause.
     */
    static Class loadClass(String string) {
        try {
            return Class.forName(string);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    private static Class classRef;

    // Each character is XOR-ed with a key picked by its position modulo 5.
    private static String decodeString(String string) {
        // XOR is self-inverse, so a second pass restores the input. Index 9 gives 9 % 5 = 4, which
        // reaches default and uses 68. Keys stay below 128, so each char's high bits are
        // untouched.
        char[] chars = string.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int keyDiff;
            switch (i % 5) {
                case 0: keyDiff = 58; break;
                case 1: keyDiff = 1; break;
                case 2: keyDiff = 51; break;
                case 3: keyDiff = 46; break;
                default: keyDiff = 68; break;
            }
            chars[i] = (char) (chars[i] ^ keyDiff);
            i++;
        }
        return new String(chars);
    }
}
