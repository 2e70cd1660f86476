/*
 * Keeps a single class-wide ManagedPool of BarTheme objects. getInstance and newShadow both take
 * an object from that pool, and releaseToPool puts one back. Beside the pool sit a static
 * TimerConfig slot and two static helpers, one for class lookup and one for a character-keyed
 * string transform; neither helper touches the pool.
 */
package app.blast.data;

import neat.binding.Container;
import neat.binding.Animation;
import neat.system.ManagedPool;

public class BarTheme extends Container {
    public static transient TimerConfig _default;

    /**
     * Built once when the class initializes, keyed by the class literal, and shared by every
     * instance and both factory methods.
     */
    private static ManagedPool shadowHolder = new ManagedPool(
        BarTheme.class
    );

    /**
     * Puts this object back into the shared pool, so the caller should treat it as no longer owned
     * after this call.
     */
    @Override
    public void releaseToPool() {
        shadowHolder.releaseInstance(this);
    }

    public static Animation newShadow() {
        return (Animation) shadowHolder.acquireInstance();
    }

    public static BarTheme getInstance() {
        return (BarTheme) shadowHolder.acquireInstance();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * only the message, so callers need no throws clause; the original exception is not attached
     * as the cause.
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
        // XOR with the same key undoes itself, so feeding the result back in returns the input.
        // Index 7, for example, gives 7 % 5 = 2 and uses 73. Every key is below 128, so the high
        // bits of each char stay as they were.
        char[] chars = string.toCharArray();
        int len = chars.length;
        int i = 0;
        while (i < len) {
            int keyDiff;
            switch (i % 5) {
                case 0: keyDiff = 121; break;
                case 1: keyDiff = 12; break;
                case 2: keyDiff = 73; break;
                case 3: keyDiff = 27; break;
                default: keyDiff = 116; break;
            }
            chars[i] = (char) (chars[i] ^ keyDiff);
            i++;
        }
        return new String(chars);
    }
}
