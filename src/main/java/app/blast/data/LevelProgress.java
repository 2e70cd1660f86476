/*
 * Pooled state for one moving, scored sprite: start, end and offset coordinates, speeds, pixel
 * size, spin and rotation, hit, miss and combo counters and a visibility flag, plus five owned
 * layout nodes. Instances come from and return to one static ManagedPool. reuse resets every
 * scalar so a reused instance starts hidden with zero counters, and recycle deletes and clears
 * each node before the superclass recycles.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class LevelProgress extends Animation
{

    private static Class loadedClass;

    private static ManagedPool pool;

    public int startY;
    public int combo;
    public int hitCount;
    public int widthPx;
    public LayoutNode trailSprite;
    public int startX;
    public int maxCombo;
    public int heightPx;
    public int speedX;
    public int offsetX;
    public int endX;
    public LayoutNode hitSprite;
    public boolean visible;
    public LayoutNode comboSprite;
    public int offsetY;
    public int spin;
    public int missCount;
    public LayoutNode iconSprite;
    public int speedY;
    public int rotation;
    public int endY;
    public LayoutNode sprite;


    /**
     * Puts this instance back into the class pool.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static LevelProgress obtain()
    {
        return (LevelProgress)pool.acquireInstance();
    }

    /**
     * All sixteen int fields go to 0 and visible to false; unlike BoardConfig or DropPhysics there
     * are no non-zero defaults.
     */
    public void reuse()
    {
        super.reuse();
        speedX = 0;
        speedY = 0;
        hitCount = 0;
        missCount = 0;
        combo = 0;
        maxCombo = 0;
        startX = 0;
        startY = 0;
        endX = 0;
        endY = 0;
        widthPx = 0;
        heightPx = 0;
        offsetX = 0;
        offsetY = 0;
        spin = 0;
        rotation = 0;
        visible = false;
    }

    /**
     * sprite, trailSprite, hitSprite, comboSprite and iconSprite are each deleted and nulled, so a
     * repeat recycle skips them, before Animation recycles.
     */
    public void recycle()
    {
        if(sprite != null)
        {
            sprite.delete();
            sprite = null;
        }
        if(trailSprite != null)
        {
            trailSprite.delete();
            trailSprite = null;
        }
        if(hitSprite != null)
        {
            hitSprite.delete();
            hitSprite = null;
        }
        if(comboSprite != null)
        {
            comboSprite.delete();
            comboSprite = null;
        }
        if(iconSprite != null)
        {
            iconSprite.delete();
            iconSprite = null;
        }
        super.recycle();
    }

    /**
     * Rethrows a failed class lookup as NoClassDefFoundError with the same message.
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
        char ac1[] = s.toCharArray();
        int j = ac1.length;
        int k = 0;
        while (k < j)
        {
            char c = ac1[k];
            char c1;
            // k % 5 selects one of five key characters per position; the default branch cannot run
            // for non-negative k.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = '\007';
                break;

            case 1: // '\001'
                c1 = 'T';
                break;

            case 2: // '\002'
                c1 = 'i';
                break;

            case 3: // '\003'
                c1 = 'L';
                break;

            case 4: // '\004'
                c1 = '\013';
                break;

            default:
                c1 = '\013';
                break;
            }
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // Built once at class initialization, before any static factory call.
        pool = new ManagedPool(LevelProgress.class);
    }
}
