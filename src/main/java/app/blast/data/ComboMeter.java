/*
 * Pooled animation record holding a count and an index together with the objects it owns: two
 * layout nodes, a ScreenEffect, a BindingRef and a PooledShape. Instances come from and return to
 * one static ManagedPool. reuse zeroes count and index, and recycle deletes each owned object and
 * clears its field before the superclass recycles.
 */
package app.blast.data;

import app.pool.PooledShape;
import neat.binding.Animation;
import neat.pool.binding.BindingRef;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class ComboMeter extends Animation
{

    private static Class loadedClass;

    private static ManagedPool pool;

    public LayoutNode overlaySprite;
    public ScreenEffect meter;
    public int count;
    public BindingRef animator;
    public int index;
    public PooledShape textureRef;
    public LayoutNode hintSprite;


    /**
     * Returns this instance to the class pool that obtain and newShadow use.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    /**
     * Same pool as obtain; only the declared type of the result is the base Animation.
     */
    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static ComboMeter obtain()
    {
        return (ComboMeter)pool.acquireInstance();
    }

    /**
     * Only count and index are reset; owned objects stay attached until recycle.
     */
    public void reuse()
    {
        super.reuse();
        count = 0;
        index = 0;
    }

    /**
     * The five owned objects differ in type but each is deleted and nulled the same way, so a
     * repeated recycle skips fields already cleared.
     */
    public void recycle()
    {
        if(textureRef != null)
        {
            textureRef.delete();
            textureRef = null;
        }
        if(overlaySprite != null)
        {
            overlaySprite.delete();
            overlaySprite = null;
        }
        if(meter != null)
        {
            meter.delete();
            meter = null;
        }
        if(hintSprite != null)
        {
            hintSprite.delete();
            hintSprite = null;
        }
        if(animator != null)
        {
            animator.delete();
            animator = null;
        }
        super.recycle();
    }

    /**
     * Wraps Class.forName so a missing class surfaces as an unchecked NoClassDefFoundError
     * carrying the original message.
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
            // The key repeats with period five, chosen by k % 5; the default branch cannot be
            // taken for non-negative k.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = '7';
                break;

            case 1: // '\001'
                c1 = 'w';
                break;

            case 2: // '\002'
                c1 = '\004';
                break;

            case 3: // '\003'
                c1 = '&';
                break;

            case 4: // '\004'
                c1 = 'o';
                break;

            default:
                c1 = 'o';
                break;
            }
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // Built during class initialization, ahead of any obtain call.
        pool = new ManagedPool(ComboMeter.class);
    }
}
