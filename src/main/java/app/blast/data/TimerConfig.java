/*
 * Pooled settings with a level range, step count, retry count, lock flag and one owned pin node.
 * reuse sets both level bounds to -1 and locked to true, recycle deletes and clears the node
 * before the superclass recycles, and one static pool backs obtain, newShadow and release.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class TimerConfig extends Animation
{

    private static Class loadedClass;

    private static ManagedPool pool;

    public int maxLevel;
    public boolean locked;
    public LayoutNode pinSprite;
    public int retries;
    public int stepCount;
    public int minLevel;


    /**
     * Returns this instance to the class pool.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static TimerConfig obtain()
    {
        return (TimerConfig)pool.acquireInstance();
    }

    /**
     * Both level bounds restart at -1 rather than 0 and locked restarts true, so a reused instance
     * starts locked; stepCount and retries go back to 0.
     */
    public void reuse()
    {
        super.reuse();
        minLevel = -1;
        maxLevel = -1;
        stepCount = 0;
        retries = 0;
        locked = true;
    }

    /**
     * pinSprite is deleted and nulled before Animation recycles, so a repeated call skips it.
     */
    public void recycle()
    {
        if(pinSprite != null)
        {
            pinSprite.delete();
            pinSprite = null;
        }
        super.recycle();
    }

    /**
     * Converts ClassNotFoundException to NoClassDefFoundError with the same message for callers
     * without a try block.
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
            // Key character chosen by k % 5; the default branch cannot be taken for non-negative
            // k.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = '\035';
                break;

            case 1: // '\001'
                c1 = '5';
                break;

            case 2: // '\002'
                c1 = '8';
                break;

            case 3: // '\003'
                c1 = '\022';
                break;

            case 4: // '\004'
                c1 = 'K';
                break;

            default:
                c1 = 'K';
                break;
            }
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // The pool exists once the class has initialized, before any static factory runs.
        pool = new ManagedPool(TimerConfig.class);
    }
}
