/*
 * Pooled sprite descriptor built on TextureDescriptor. It holds position and frame counters plus
 * many owned Body, Vector and PooledString references and component objects such as the animator,
 * layout, style and shadow. obtain() takes an instance from a class-wide ManagedPool and release()
 * returns it. reuse() zeroes the position and frame counters after the superclass reset. recycle()
 * runs super.recycle() first and then deletes and nulls each reference, so the superclass cleanup
 * happens while these objects still exist.
 */
package app.blast.data;

import app.LevelController;
import app.applet.config.TextureDescriptor;
import app.scene.Entity;
import neat.pool.PooledString;
import neat.pool.binding.Body;
import neat.binding.Animation;
import neat.pool.binding.Vector;
import neat.system.ManagedPool;

public class Sprite extends TextureDescriptor {
    /**
     * Delegates to LevelController.obtain() on every call.
     */
    public Entity getOwner() {
        return LevelController.obtain();
    }

    private static ManagedPool pool = new ManagedPool(Sprite.class);

    /**
     * Draws from the same pool as obtain() but casts to the imported neat.binding.Animation, not
     * to the Animation descriptor in this package, because a single-type import takes precedence
     * over same-package types.
     */
    public static Animation newShadow() {
        return (Animation) pool.acquireInstance();
    }

    public void release() {
        pool.releaseInstance(this);
    }

    public static Sprite obtain() {
        return (Sprite) pool.acquireInstance();
    }

    /**
     * Each reference field below is deleted by recycle(), so assign only objects this sprite may
     * destroy.
     */
    public Vector body = null;
    public float posX;
    public float posY;
    public Body frontImage = null;
    public Body backImage = null;
    public Animator animator = null;
    public Vector iconA = null;
    public Vector iconB = null;
    public Vector labelA = null;
    public Vector labelB = null;
    public Header layout = null;
    public Style style = null;
    public Vector hitArea = null;
    public Vector hoverArea = null;
    public Vector pressArea = null;
    public Vector tail = null;
    public Bar shadow = null;
    public Vector overlay = null;
    /**
     * Frame counters, all reset to 0 by reuse(); nothing here checks frameIndex against frameCount
     * or frameMax.
     */
    public int frameCount;
    public int frameIndex;
    public int frameMax;
    public Body upperLeft = null;
    public PooledString brush = null;
    public Vector cornerA = null;
    public Vector cornerB = null;
    public Vector cornerC = null;
    public Body sideA = null;
    public Body sideB = null;
    public Body sideC = null;
    public Body sideD = null;
    public Vector glowA = null;
    public Vector glowB = null;

    /**
     * Reference fields are left alone, so they rely on recycle() having nulled them.
     */
    public void reuse() {
        super.reuse();
        this.posX = 0f;
        this.posY = 0f;
        this.frameCount = 0;
        this.frameIndex = 0;
        this.frameMax = 0;
    }

    /**
     * The superclass cleanup runs before the owned objects are deleted, unlike descriptors such as
     * Animation that call super.recycle() last.
     */
    public void recycle() {
        super.recycle();
        // Every block deletes and then nulls its field, so a second recycle() deletes nothing
        // twice.
        if (body != null) {
            body.delete();
            body = null;
        }
        if (frontImage != null) {
            frontImage.delete();
            frontImage = null;
        }
        if (backImage != null) {
            backImage.delete();
            backImage = null;
        }
        if (animator != null) {
            animator.delete();
            animator = null;
        }
        if (iconA != null) {
            iconA.delete();
            iconA = null;
        }
        if (iconB != null) {
            iconB.delete();
            iconB = null;
        }
        if (labelA != null) {
            labelA.delete();
            labelA = null;
        }
        if (labelB != null) {
            labelB.delete();
            labelB = null;
        }
        if (layout != null) {
            layout.delete();
            layout = null;
        }
        if (style != null) {
            style.delete();
            style = null;
        }
        if (hitArea != null) {
            hitArea.delete();
            hitArea = null;
        }
        if (hoverArea != null) {
            hoverArea.delete();
            hoverArea = null;
        }
        if (pressArea != null) {
            pressArea.delete();
            pressArea = null;
        }
        if (tail != null) {
            tail.delete();
            tail = null;
        }
        if (shadow != null) {
            shadow.delete();
            shadow = null;
        }
        if (overlay != null) {
            overlay.delete();
            overlay = null;
        }
        if (upperLeft != null) {
            upperLeft.delete();
            upperLeft = null;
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
        if (sideA != null) {
            sideA.delete();
            sideA = null;
        }
        if (sideB != null) {
            sideB.delete();
            sideB = null;
        }
        if (sideC != null) {
            sideC.delete();
            sideC = null;
        }
        if (sideD != null) {
            sideD.delete();
            sideD = null;
        }
        if (glowA != null) {
            glowA.delete();
            glowA = null;
        }
        if (glowB != null) {
            glowB.delete();
            glowB = null;
        }
    }

    /**
     * A missing class surfaces as NoClassDefFoundError with the lookup message.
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
        // so its character is handled at once.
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

                // Remainder 4 falls to default, so index 9, for example, takes the default value.
                switch (i % 5) {
                case 0:
                    value = 57;
                    break;

                default:
                    value = 25;
                    break;

                case 1:
                    value = 90;
                    break;

                case 2:
                    value = 11;
                    break;

                case 3:
                    value = 60;
                }

                target[position] = (char)(current ^ value);

                // After one character the flag is set and the inner loop exits, so the outer check
                // decides whether more text remains.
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
