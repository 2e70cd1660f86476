/*
 * Abstract Animation base that adds a width and height and keeps its own pool. reuse calls the
 * Animation reset first and then marks both sizes unset with -1, so a pooled item never keeps the
 * size of its last use.
 */
package neat.system.graphics;

import neat.binding.Animation;
import neat.system.ManagedPool;

public abstract class RenderItem extends Animation
{
	public int width;
	public int height;

	public void release() { pool.releaseInstance(this); }
	public static Animation newShadow() { return (Animation)pool.acquireInstance(); }
	public static RenderItem obtain() { return (RenderItem)pool.acquireInstance(); }

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(RenderItem.class);

	/**
	 * -1 stands for a size not yet set; subclasses call super.reuse and inherit it.
	 */
	public void reuse()
	{super.reuse();
		width = -1;
		height = -1;
	}


	public void recycle()
	{super.recycle();
	}



	/**
	 * Rethrows a missing class as the unchecked NoClassDefFoundError.
	 */
	static Class loadClass(String className)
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
	 * XORs char i with the key chosen by i mod 5; twice in a row gives back the original string.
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
            	case 0:key = '0'; break;
            	case 1:key = 'T'; break;
            	case 2:key = '['; break;
            	case 3:key = '\007'; break;
            	default:key = '\034'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
