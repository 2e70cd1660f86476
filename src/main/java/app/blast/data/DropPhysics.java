/*
 * Pooled parameter set for a falling-drop animation: origin, floor, width, step count, spawn
 * delay, a catch-up divisor and a float fall speed, plus an owned layout node and BindingRef.
 * Instances move through one static ManagedPool via obtain, newShadow and release. reuse writes
 * the defaults back each time an instance is handed out again, and recycle deletes both owned
 * references before the superclass recycles.
 */
package app.blast.data;

import neat.binding.Animation;
import neat.pool.binding.BindingRef;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class DropPhysics extends Animation
{

    private static Class loadedClass;

    private static ManagedPool pool;

    public int originX;
    public int catchUpDivisor;
    public int width;
    public int floorY;
    public LayoutNode cell;
    public int originY;
    public int stepCount;
    public BindingRef nodes;
    public float fallSpeed;
    public int spawnDelay;


    /**
     * Gives this instance back to the static pool.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static DropPhysics obtain()
    {
        return (DropPhysics)pool.acquireInstance();
    }

    /**
     * Defaults after reuse: origin and floorY 0, catchUpDivisor 1 rather than 0, width 1000,
     * stepCount and spawnDelay 10, fallSpeed 0.001.
     */
    public void reuse()
    {
        super.reuse();
        originY = 0;
        originX = 0;
        catchUpDivisor = 1;
        width = 1000;
        // fallSpeed is the only float field, so its default needs the F suffix.
        fallSpeed = 0.001F;
        stepCount = 10;
        floorY = 0;
        spawnDelay = 10;
    }

    /**
     * cell and nodes are deleted and nulled before Animation recycles, so a repeat call does not
     * delete them again.
     */
    public void recycle()
    {
        if(cell != null)
        {
            cell.delete();
            cell = null;
        }
        if(nodes != null)
        {
            nodes.delete();
            nodes = null;
        }
        super.recycle();
    }

    /**
     * Converts ClassNotFoundException into NoClassDefFoundError so the lookup can be used where
     * checked exceptions are not allowed.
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
            // Key chosen by position modulo five; default is unreachable for the non-negative
            // index used here.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = 'Z';
                break;

            case 1: // '\001'
                c1 = '\177';
                break;

            case 2: // '\002'
                c1 = '5';
                break;

            case 3: // '\003'
                c1 = 'u';
                break;

            case 4: // '\004'
                c1 = '(';
                break;

            default:
                c1 = '(';
                break;
            }
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // Pool creation runs once, when the class is initialized.
        pool = new ManagedPool(DropPhysics.class);
    }
}
