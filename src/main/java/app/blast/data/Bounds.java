/*
 * Pooled rectangle descriptor with four integer edges: obtain() and newShadow() draw from a
 * class-wide ManagedPool and release() returns instances to it. reuse() zeroes every edge after
 * the superclass reset, and since no other state is owned, recycle() only defers to the
 * superclass.
 */
package app.blast.data;

import app.PooledSprite;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.pool.binding.Shadow;
import neat.system.ManagedPool;

public class Bounds extends ObjectDescriptor {
    /**
     * Delegates to PooledSprite.obtain() on each call instead of storing an owner.
     */
    public Entity getOwner() {
        return PooledSprite.obtain();
    }

    /**
     * PaddedBounds overrides release() with a pool of its own, so its instances do not come back
     * here.
     */
    private static ManagedPool pool = new ManagedPool(Bounds.class);

    public static Shadow newShadow() {
        return (Shadow) pool.acquireInstance();
    }

    public void release() {
        pool.releaseInstance(this);
    }

    public static Bounds obtain() {
        return (Bounds) pool.acquireInstance();
    }

    public int left;
    public int top;
    public int right;
    public int bottom;

    public void reuse() {
        super.reuse();
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }

    public void recycle() {
        super.recycle();
    }

    /**
     * A missing class becomes NoClassDefFoundError carrying the original lookup message.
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
        // Length 0 returns the empty text at the first check; length 1 starts with the flag clear
        // and processes its only character straight away.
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

                // Cases 0 to 3 plus default for remainder 4 give a five-value cycle indexed by i.
                switch (i % 5) {
                case 0:
                    value = 56;
                    break;

                default:
                    value = 72;
                    break;

                case 1:
                    value = 7;
                    break;

                case 2:
                    value = 53;
                    break;

                case 3:
                    value = 5;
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
