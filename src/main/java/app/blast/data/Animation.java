/*
 * Pooled animation descriptor: obtain() and newShadow() take an instance from one class-wide
 * ManagedPool, release() returns it, and reuse() and recycle() bracket each use. reuse() restores
 * the numeric settings after the superclass reset. recycle() deletes and nulls the held easing,
 * target, path and markerTarget, then hands off to the superclass.
 */
package app.blast.data;

import app.ReelSet;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.pool.PooledString;
import neat.pool.binding.Body;
import neat.pool.binding.Shadow;
import neat.pool.binding.Vector;
import neat.system.ManagedPool;

public class Animation extends ObjectDescriptor {
    /**
     * Delegates to ReelSet.obtain() on every call; no owner is stored in the descriptor.
     */
    public Entity getOwner() {
        return ReelSet.obtain();
    }

    private static ManagedPool pool = new ManagedPool(Animation.class);

    public static Shadow newShadow() {
        return (Shadow) pool.acquireInstance();
    }

    public void release() {
        pool.releaseInstance(this);
    }

    public static Animation obtain() {
        return (Animation) pool.acquireInstance();
    }

    public int duration;
    public int maxDuration;
    public int delay;
    public Body easing = null;
    public int repeatCount;
    public float speed;
    public Vector target = null;
    public PooledString path = null;
    public int startIndex;
    public int endIndex;
    public Vector markerTarget = null;

    /**
     * Only primitive fields are reset here, so the reference fields rely on the previous recycle()
     * having set them to null.
     */
    public void reuse() {
        super.reuse();
        this.duration = 9;
        this.maxDuration = 100;
        this.delay = 0;
        this.repeatCount = 1;
        this.speed = 1f;
        this.startIndex = -1;
        this.endIndex = -1;
    }

    /**
     * Nulling each reference after delete() lets a repeated recycle() skip objects already
     * deleted, and super.recycle() runs only after every owned object is gone.
     */
    public void recycle() {
        if (easing != null) {
            easing.delete();
            easing = null;
        }
        if (target != null) {
            target.delete();
            target = null;
        }
        if (path != null) {
            path.delete();
            path = null;
        }
        if (markerTarget != null) {
            markerTarget.delete();
            markerTarget = null;
        }
        super.recycle();
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that keeps
     * the lookup message.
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
        // Empty text returns at the first check; one-character text starts with the flag clear, so
        // its only character is processed before any check.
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

            char[] chars = buffer;
            int position = i;
            while (true) {
                current = chars[position];

                // Remainder 4 falls to default, so the key repeats every five characters; index 7,
                // for example, takes the case 2 value.
                switch (i % 5) {
                case 0:
                    value = 50;
                    break;

                default:
                    value = 116;
                    break;

                case 1:
                    value = 40;
                    break;

                case 2:
                    value = 16;
                    break;

                case 3:
                    value = 17;
                }

                chars[position] = (char)(current ^ value);

                // Each pass changes one character, advances i and sets the flag, so the outer
                // check returns right after the last index.
                i += 1;

                if (length != 0) {
                    atBoundary = 1;
                    break;
                }
                chars = buffer;
                position = length;
            }
        }
    }
}
