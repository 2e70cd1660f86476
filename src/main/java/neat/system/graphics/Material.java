/*
 * Gives Container a pool of its own: obtain and release move instances in and out of a per-class
 * ManagedPool, and a static ClipRect is shared by every instance rather than held by each one.
 */
package neat.system.graphics;

import neat.binding.Animation;
import neat.binding.Container;
import neat.system.ManagedPool;

public class Material extends Container
{
	public static transient ClipRect _default;

	public void release() { pool.releaseInstance(this); }
	/**
	 * Draws from the same pool as obtain but hands the instance back typed as Animation.
	 */
	public static Animation newShadow() { return (Animation)pool.acquireInstance(); }
	public static Material obtain() { return (Material)pool.acquireInstance(); }

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(Material.class);



	/**
	 * Turns the checked ClassNotFoundException into the unchecked NoClassDefFoundError and keeps
	 * its message, so callers need no try block.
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
	 * Builds a new string by XORing each char with one of five fixed keys, picked by index mod 5;
	 * index 7 uses the case-2 key. Running it twice gives back the input.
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
            	case 0:key = 'T'; break;
            	case 1:key = '\025'; break;
            	case 2:key = 'K'; break;
            	case 3:key = 'f'; break;
            	default:key = '&'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
