/*
 * Pooled widget descriptor built on TextureDescriptor, holding content, brush, three corner and
 * border references plus integer size and grid hints. obtain() takes an instance from a class-wide
 * ManagedPool and release() returns it. reuse() zeroes the hints after the superclass reset.
 * recycle() calls super.recycle() first, then deletes and nulls each owned reference.
 */
package app.blast.data;

import app.LoadingScreen;
import app.applet.config.TextureDescriptor;
import app.scene.Entity;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.pool.binding.Vector;
import neat.system.ManagedPool;

public class Widget extends TextureDescriptor {
    /**
     * Delegates to LoadingScreen.obtain() on every call.
     */
    public Entity getOwner() {
        return LoadingScreen.obtain();
    }

    private static ManagedPool pool = new ManagedPool(Widget.class);

    /**
     * Shares the pool with obtain() but casts to the imported neat.binding.Animation, since the
     * single-type import takes precedence over the Animation type in this package.
     */
    public static Animation newShadow() {
        return (Animation) pool.acquireInstance();
    }

    public void release() {
        pool.releaseInstance(this);
    }

    public static Widget obtain() {
        return (Widget) pool.acquireInstance();
    }

    public Vector content = null;
    public PooledString brush = null;
    public Vector cornerA = null;
    public Vector cornerB = null;
    public Vector cornerC = null;
    /**
     * Size and grid hints, zeroed by reuse(); nothing here limits them to positive values.
     */
    public int widthHint;
    public int heightHint;
    public int columns;
    public int rows;
    public PooledString border = null;

    /**
     * References are not cleared here; recycle() is what leaves them null for the next use.
     */
    public void reuse() {
        super.reuse();
        this.widthHint = 0;
        this.heightHint = 0;
        this.columns = 0;
        this.rows = 0;
    }

    /**
     * Superclass cleanup runs while the owned objects still exist; each is then deleted and nulled
     * so a repeated call deletes nothing twice.
     */
    public void recycle() {
        super.recycle();
        if (content != null) {
            content.delete();
            content = null;
        }
        if (brush != null) {
            brush.delete();
            brush = null;
        }
        if (cornerA != null) {
            cornerA.delete();
            cornerA = null;
        }
        if (cornerB != null) {
            cornerB.delete();
            cornerB = null;
        }
        if (cornerC != null) {
            cornerC.delete();
            cornerC = null;
        }
        // The border is released last, after the corners.
        if (border != null) {
            border.delete();
            border = null;
        }
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError with the same message.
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
        // Empty text returns at the first check; one-character text starts with the flag clear and
        // is processed at once.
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

                // Remainder 4 falls to default, so index 4, for example, takes the default value.
                switch (i % 5) {
                case 0:
                    value = 124;
                    break;

                default:
                    value = 92;
                    break;

                case 1:
                    value = 98;
                    break;

                case 2:
                    value = 48;
                    break;

                case 3:
                    value = 52;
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
