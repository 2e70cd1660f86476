/*
 * Pooled tooltip descriptor owning a Body tip, a PooledString icon and a Vector hint. obtain() and
 * release() cycle instances through one class-wide ManagedPool. reuse() adds nothing to the
 * superclass reset, and recycle() runs super.recycle() first, then deletes and nulls each owned
 * object.
 */
package app.blast.data;

import app.ReelCursor;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.pool.PooledString;
import neat.pool.binding.Body;
import neat.pool.binding.Shadow;
import neat.pool.binding.Vector;
import neat.system.ManagedPool;

public class Tooltip extends ObjectDescriptor {
    /**
     * Delegates to ReelCursor.obtain() on every call.
     */
    public Entity getOwner() {
        return ReelCursor.obtain();
    }

    /**
     * The single pool used by newShadow(), obtain() and release().
     */
    private static ManagedPool pool = new ManagedPool(Tooltip.class);

    public static Shadow newShadow() {
        return (Shadow) pool.acquireInstance();
    }

    public void release() {
        pool.releaseInstance(this);
    }

    public static Tooltip obtain() {
        return (Tooltip) pool.acquireInstance();
    }

    public Body tip = null;
    public PooledString icon = null;
    public Vector hint = null;

    /**
     * The three references are not cleared here, so they depend on the last recycle() having
     * nulled them.
     */
    public void reuse() {
        super.reuse();
    }

    /**
     * The superclass is recycled before tip, icon and hint are deleted; nulling each one lets a
     * repeated call skip it.
     */
    public void recycle() {
        super.recycle();
        if (tip != null) {
            tip.delete();
            tip = null;
        }
        if (icon != null) {
            icon.delete();
            icon = null;
        }
        if (hint != null) {
            hint.delete();
            hint = null;
        }
    }

    /**
     * A missing class becomes NoClassDefFoundError with the lookup message.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Class classRef;
    // XOR-decodes the text with a repeating five-value key
    private static String decodeString(String text) {
        char[] buffer = text.toCharArray();
        int length = buffer.length;
        int i = 0;
        // Length 0 returns at once; length 1 skips the first check so its character is processed
        // first.
        int atBoundary = (length == 1 ? 0 : 1);
        char current;
        int value;

        while (true) {
            if (atBoundary != 0) {
                if (i >= length) {
                    return new String(buffer);
                }
                atBoundary = 0;
                continue;
            }

            char[] target = buffer;
            int position = i;
            while (true) {
                current = target[position];

                // Remainder 4 takes the default value, so the key cycles every five characters.
                switch (i % 5) {
                case 0:
                    value = 43;
                    break;

                default:
                    value = 66;
                    break;

                case 1:
                    value = 111;
                    break;

                case 2:
                    value = 94;
                    break;

                case 3:
                    value = 66;
                }

                target[position] = (char)(current ^ value);

                i += 1;

                if (length != 0) {
                    atBoundary = 1;
                    break;
                }
                target = buffer;
                position = length;
            }
        }
    }
}
