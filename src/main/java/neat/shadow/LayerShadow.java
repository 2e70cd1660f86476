/*
 * A pooled Animation placeholder carrying one layer key; TreeBuilder substitutes replacement text
 * for it or copies it into newly built shadows. recycle deletes the key after the superclass has
 * recycled the instance.
 */
package neat.shadow;

import neat.pool.PooledString;
import neat.binding.Animation;
import neat.system.ManagedPool;

public class LayerShadow extends Animation
{
	private static ManagedPool pool = new ManagedPool(LayerShadow.class);

	// Key of the layer associated with this shadow.
	public PooledString keyRef = null;

	public Animation copy()
	{
		// The copy comes from the pool and gets its own duplicate of the key, so deleting either
		// shadow leaves the other's key intact; a null key stays null.
		LayerShadow ls = LayerShadow.obtain();
		if (keyRef != null)
		{
			ls.keyRef = keyRef.duplicate();
		}

		return ls;
	}

	public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}

	public static LayerShadow obtain()
	{
		return (LayerShadow) pool.acquireInstance();
	}

	public void reuse()
	{
		super.reuse();
	}

	public void recycle()
	{
		// The superclass is recycled first, then the owned key is deleted and cleared.
		super.recycle();

		if (keyRef != null)
		{
			keyRef.delete();
			keyRef = null;
		}
	}
   private static Class poolClass;

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the same
    * message.
    */
   static Class loadClass(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch (ClassNotFoundException ex)
      {
         throw new NoClassDefFoundError(ex.getMessage());
      }
   }

   private static String decode(String src)
   {
      char[] buf = src.toCharArray();
      int n = buf.length;
      int i = 0;
      // Each character is XORed with a key chosen by its position modulo 5.
      for (boolean sw = n != 1; true;)
      {
         if (sw)
         {
            if (i < n)
            {
               sw = false;
            }
            else
            {
               return new String(buf);
            }
         }

         char c = buf[i];
         buf[i] = (char) (c ^ (i % 5 == 0 ? 19 : (i % 5 == 1 ? 108 : (i % 5 == 2 ? 22 : (i % 5 == 3 ? 36 : 16)))));
         i++;
         sw = true;
      }
   }
}
