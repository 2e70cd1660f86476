/*
 * Pooled animation pairing a ScoreConfig with a caption node, both owned by the panel. recycle
 * deletes and clears them before the superclass recycles, and reuse adds no resets of its own.
 * Instances come from and return to one static ManagedPool through obtain, newShadow and release.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class ResultPanel extends Animation
{

    private static Class loadedClass;

    private static ManagedPool pool;

    /**
     * Owned by this panel and deleted in recycle, so one ScoreConfig should not be held by two
     * live panels.
     */
    public ScoreConfig scoreConfig;
    public LayoutNode caption;


    /**
     * Sends this instance back to the class pool.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static ResultPanel obtain()
    {
        return (ResultPanel)pool.acquireInstance();
    }

    /**
     * Nothing to reset here: the panel has no scalar fields, and both references are cleared by
     * recycle.
     */
    public void reuse()
    {
        super.reuse();
    }

    /**
     * scoreConfig is deleted before caption, each then nulled so a repeat recycle skips it, and
     * Animation recycles last.
     */
    public void recycle()
    {
        if(scoreConfig != null)
        {
            scoreConfig.delete();
            scoreConfig = null;
        }
        if(caption != null)
        {
            caption.delete();
            caption = null;
        }
        super.recycle();
    }

    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
     * message.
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
            // Position modulo five picks the key character; the default case cannot occur for
            // non-negative k.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = '-';
                break;

            case 1: // '\001'
                c1 = '-';
                break;

            case 2: // '\002'
                c1 = '\177';
                break;

            case 3: // '\003'
                c1 = 'u';
                break;

            case 4: // '\004'
                c1 = '\004';
                break;

            default:
                c1 = '\004';
                break;
            }
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // Pool set up once during class initialization.
        pool = new ManagedPool(ResultPanel.class);
    }
}
