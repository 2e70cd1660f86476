/*
 * Pooled scoring settings: a score value, multiplier, current and maximum streak, bonus and one
 * owned label node. reuse writes the scoring defaults back, recycle deletes and clears the label
 * before the superclass recycles, and instances move through one static ManagedPool via obtain,
 * newShadow and release.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class ScoreConfig extends Animation
{

    private static Class loadedClass;

    private static ManagedPool pool;

    public int streak;
    public int multiplier;
    public int scoreValue;
    public int maxStreak;
    public int bonus;
    public LayoutNode label;


    /**
     * Returns this instance to the pool; callers such as ResultPanel that delete it through
     * recycle do not go through here.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static ScoreConfig obtain()
    {
        return (ScoreConfig)pool.acquireInstance();
    }

    /**
     * A reused instance starts with scoreValue 0, multiplier 3, streak and maxStreak 1 and bonus
     * 0; both streak values start at 1, not 0.
     */
    public void reuse()
    {
        super.reuse();
        scoreValue = 0;
        multiplier = 3;
        streak = 1;
        maxStreak = 1;
        bonus = 0;
    }

    /**
     * Deletes the label and clears the field before Animation recycles, so a second call does not
     * delete it again.
     */
    public void recycle()
    {
        if(label != null)
        {
            label.delete();
            label = null;
        }
        super.recycle();
    }

    /**
     * Class lookup that reports a missing class as NoClassDefFoundError instead of a checked
     * exception.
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
            // k % 5 chooses the key character for each position; default is unreachable for
            // non-negative k.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = '#';
                break;

            case 1: // '\001'
                c1 = '\013';
                break;

            case 2: // '\002'
                c1 = 'p';
                break;

            case 3: // '\003'
                c1 = 'G';
                break;

            case 4: // '\004'
                c1 = 'A';
                break;

            default:
                c1 = 'A';
                break;
            }
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // Created once when the class initializes, before any obtain call.
        pool = new ManagedPool(ScoreConfig.class);
    }
}
