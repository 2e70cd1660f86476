/*
 * Pooled animation settings for a board: timing, distance, radius, layer and flip-cycle numbers,
 * plus four layout nodes and five pooled strings it owns. Instances come from one static
 * ManagedPool built in the static initializer; obtain and newShadow both draw from it and release
 * hands an instance back. reuse restores the numeric defaults, and recycle deletes and clears
 * every owned reference before the superclass recycles.
 */
package app.blast.data;

import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class BoardConfig extends Animation
{

    private static Class loadedClass;

    /**
     * Created once in the static initializer; obtain, newShadow and release on this class all go
     * through it.
     */
    private static ManagedPool pool;

    public int pulseCount;
    public PooledString tint;
    public LayoutNode shadow;
    public LayoutNode flash;
    public int radius;
    public int delayMs;
    public int minDistance;
    public int maxDistance;
    public LayoutNode glow;
    public int durationMs;
    public LayoutNode trail;
    public int layer;
    public int fadeAlpha;
    public int spawnLimit;
    public PooledString onFont;
    public PooledString offFont;
    public PooledString blankFont;
    public PooledString flipSound;
    public int flipPeriod;
    public int minFlipPeriod;
    public int slowDownTime;
    public int resultFlipPeriod;
    public int resultTime;
    public int bankTimeout;


    /**
     * Hands this instance back to the same pool that obtain and newShadow draw from.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    /**
     * Draws from the same pool as obtain; only the declared return type differs, since obtain
     * casts the same pool's result to BoardConfig.
     */
    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static BoardConfig obtain()
    {
        return (BoardConfig)pool.acquireInstance();
    }

    /**
     * Non-zero defaults are fadeAlpha 100, minDistance, maxDistance and spawnLimit 1000, radius
     * 500 and layer -1; every other int goes back to 0. Node and string fields are left for
     * recycle to clear.
     */
    public void reuse()
    {
        super.reuse();
        delayMs = 0;
        durationMs = 0;
        pulseCount = 0;
        fadeAlpha = 100;
        maxDistance = 1000;
        minDistance = 1000;
        spawnLimit = 1000;
        radius = 500;
        layer = -1;
        flipPeriod = 0;
        minFlipPeriod = 0;
        slowDownTime = 0;
        resultFlipPeriod = 0;
        resultTime = 0;
        bankTimeout = 0;
    }

    /**
     * Releases trail, glow, flash and shadow, then the pooled strings, nulling each so a repeat
     * call skips it, and only then lets Animation recycle its own state.
     */
    public void recycle()
    {
        if(trail != null)
        {
            trail.delete();
            trail = null;
        }
        if(glow != null)
        {
            glow.delete();
            glow = null;
        }
        if(flash != null)
        {
            flash.delete();
            flash = null;
        }
        if(tint != null)
        {
            tint.delete();
            tint = null;
        }
        if(shadow != null)
        {
            shadow.delete();
            shadow = null;
        }
        if(onFont != null)
        {
            onFont.delete();
            onFont = null;
        }
        if(offFont != null)
        {
            offFont.delete();
            offFont = null;
        }
        if(blankFont != null)
        {
            blankFont.delete();
            blankFont = null;
        }
        if(flipSound != null)
        {
            flipSound.delete();
            flipSound = null;
        }
        super.recycle();
    }

    /**
     * Turns the checked ClassNotFoundException from Class.forName into an unchecked
     * NoClassDefFoundError with the same message, so callers need no try block.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // XORs each character with a key that cycles every five positions.
    private static String unscramble(String s)
    {
        // toCharArray gives a new array, so the argument string is not changed; the result is
        // built from that array.
        char ac1[] = s.toCharArray();
        int j = ac1.length;
        int k = 0;
        while (k < j)
        {
            char c = ac1[k];
            char c1;
            // k % 5 picks the key character, so positions 0, 5, 10 share one key and 1, 6, 11 the
            // next; default is never reached because k never goes below zero.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = '`';
                break;

            case 1: // '\001'
                c1 = '\035';
                break;

            case 2: // '\002'
                c1 = 'z';
                break;

            case 3: // '\003'
                c1 = 'B';
                break;

            case 4: // '\004'
                c1 = 'r';
                break;

            default:
                c1 = 'r';
                break;
            }
            // Running this routine twice on a string gives back the original, since XOR with the
            // same key character cancels out.
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // The pool exists before any static obtain or newShadow call can run, because class
        // initialization finishes first.
        pool = new ManagedPool(BoardConfig.class);
    }
}
