/*
 * A pooled Animation that owns a ShadowState holding text runs and layer shadows. CacheLookup
 * caches these by key, and TreeBuilder reads one to produce text or a new PageShadow. recycle
 * deletes the owned state.
 */
package neat.shadow;

import neat.binding.Animation;
import neat.system.ManagedPool;

public class PageShadow extends Animation
{
	private static ManagedPool pool = new ManagedPool(PageShadow.class);

	// State holding text runs and layer shadows.
	public ShadowState state = null;
   private static Class poolClass;

   public void release()
	{
		// Returns this instance to the class's pool for later reuse by obtain or newShadow.
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}

	public static PageShadow obtain()
	{
		return (PageShadow) pool.acquireInstance();
	}

	public void reuse()
	{
		super.reuse();
	}

	public void recycle()
	{
		super.recycle();
		// The state belongs to this shadow, so it is deleted here and the field cleared.
		if (state != null)
		{
			state.delete();
			state = null;
		}
	}

	public static boolean dirty;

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
         buf[i] = (char) (c ^ (i % 5 == 0 ? 115 : (i % 5 == 1 ? 30 : (i % 5 == 2 ? 5 : (i % 5 == 3 ? 113 : 26)))));
         i++;
         sw = true;
      }
   }
}
