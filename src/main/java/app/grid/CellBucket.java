/*
 * Pooled object list that holds the objects placed in one grid cell. Buckets are taken with
 * obtainBucket and handed back with delete through one pool shared by the class.
 */
package app.grid;

import neat.pool.ObjectList;
import neat.system.ManagedPool;

public class CellBucket extends ObjectList
{
	private static ManagedPool pool = new ManagedPool(CellBucket.class);

	public static CellBucket obtainBucket()
	{
		return (CellBucket)pool.acquireInstance();
	}

	/**
	 * Returns the bucket to the pool instead of freeing it, so the caller must drop its reference
	 * afterwards, as clearCells does by setting the slot to null.
	 */
	public void delete()
	{
		pool.releaseInstance(this);
	}

	static Class __classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch(ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String __decryptStr(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 41;
					break;
				case 1:
					key = 64;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 35;
					break;
				default:
					key = 21;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
			++i;
		}
		return new String(chars);
	}
}
