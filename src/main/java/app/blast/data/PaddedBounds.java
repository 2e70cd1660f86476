/*
 * Bounds subclass with a ManagedPool of its own: obtain2() and newShadow() draw from pool3, and
 * the overriding release() returns instances there, so these methods never pass a PaddedBounds
 * through the Bounds pool. It adds no fields, so reuse() and recycle() only defer to Bounds, which
 * zeroes the four edges.
 */
package app.blast.data;

import app.ParticleSprite;
import app.scene.Entity;
import neat.pool.binding.Shadow;
import neat.system.ManagedPool;

public class PaddedBounds extends Bounds {
    /**
     * Replaces the Bounds owner with ParticleSprite.obtainParticle().
     */
    public Entity getOwner() {
        return ParticleSprite.obtainParticle();
    }

    private static ManagedPool pool3 = new ManagedPool(PaddedBounds.class);

    public static Shadow newShadow() {
        return (Shadow) pool3.acquireInstance();
    }

    /**
     * Must stay overridden: the inherited release() would put this instance into the Bounds pool,
     * whose obtain() hands instances out as plain Bounds.
     */
    public void release() {
        pool3.releaseInstance(this);
    }

    public static PaddedBounds obtain2() {
        return (PaddedBounds) pool3.acquireInstance();
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        super.recycle();
    }

    /**
     * Missing classes surface as NoClassDefFoundError with the lookup message.
     */
    static Class classForName2(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static Class classRef;
    // XOR-decodes the text with a repeating five-value key
    private static String decodeString2(String text) {
        char[] buffer = text.toCharArray();
        int length = buffer.length;
        int i = 0;
        // The flag starts clear only for one-character text, so that character is handled before
        // any boundary check.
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

                switch (i % 5) {
                case 0:
                    value = 6;
                    break;

                default:
                    value = 94;
                    break;

                case 1:
                    value = 107;
                    break;

                case 2:
                    value = 10;
                    break;

                case 3:
                    value = 97;
                }

                // Each index is XORed once with the value picked by i % 5, changing the array in
                // place before it becomes the result.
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
