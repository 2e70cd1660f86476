/*
 * A RenderItem with no fields of its own, held in a separate pool. reuse and recycle only pass
 * through to RenderItem, so a fresh ShapeItem starts with width and height set to -1.
 */
package neat.system.graphics;

import neat.binding.Animation;
import neat.system.ManagedPool;

public class ShapeItem extends RenderItem
{

	public void release() { pool.releaseInstance(this); }
	/**
	 * Uses the same pool as obtainShapeItem but returns the instance typed as Animation.
	 */
	public static Animation newShadow() { return (Animation)pool.acquireInstance(); }
	public static ShapeItem obtainShapeItem() { return (ShapeItem)pool.acquireInstance(); }

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(ShapeItem.class);

	public void reuse()
	{super.reuse();
	}


	public void recycle()
	{super.recycle();
	}



	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError and keeps its message.
	 */
	static Class loadPoolClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex)
		{
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	/**
	 * XORs each char with the key for its index mod 5; applied twice it restores the input.
	 */
	private static String decryptString(String str)
	{
    	char[] chars = str.toCharArray();
    	int len = chars.length;
    	int i = 0;
    	while (i < len)
    	{
        	// XOR with a key that repeats every five characters
        	int key;
        	switch (i % 5)
        	{
            	case 0:key = '\023'; break;
            	case 1:key = '\036'; break;
            	case 2:key = ','; break;
            	case 3:key = 'y'; break;
            	default:key = 'Q'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
