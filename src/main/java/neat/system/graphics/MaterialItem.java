/*
 * Extends RenderItem with an optional texture name and Material that each item owns. On the way
 * back to the pool, recycle deletes whichever of the two is set, then lets RenderItem finish, so a
 * pooled item never holds either one.
 */
package neat.system.graphics;

import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class MaterialItem extends RenderItem
{
	public PooledString texture;
	public Material material;

	public MaterialItem()
	{
		texture = null;
		material = null;
	}

	public void release() { pool.releaseInstance(this); }
	public static Animation newShadow() { return (Animation)pool.acquireInstance(); }
	public static MaterialItem obtainMaterialItem() { return (MaterialItem)pool.acquireInstance(); }

//____________________________________________________________________________________________

	private static ManagedPool pool = new ManagedPool(MaterialItem.class);

	/**
	 * Adds no state of its own; the superclass reset sets width and height to -1.
	 */
	public void reuse()
	{super.reuse();
	}


	/**
	 * Each field is deleted only when set, so an item that never got a texture or material
	 * recycles without a null dereference. The owned objects are released before super.recycle
	 * runs.
	 */
	public void recycle()
	{
		if (texture != null)
		{
			texture.delete();
			texture = null;
		}
		if (material != null)
		{
			material.delete();
			material = null;
		}
	super.recycle();
	}



	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError and keeps the message.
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
	 * XORs each char with the key for its index mod 5, so index 5 reuses the case-0 key. Applying
	 * it twice restores the input.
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
            	case 0:key = '\006'; break;
            	case 1:key = 'x'; break;
            	case 2:key = 'b'; break;
            	case 3:key = '\021'; break;
            	default:key = 'u'; break;
        	}
        	chars[i] ^= key;
        	i++;
        }
        return new String(chars);
	}

	private static Class cls;
}
