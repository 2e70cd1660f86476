/*
 * A pooled Container type used as the content of a PageShadow; instances come from obtain or
 * newShadow and go back through release.
 */
package neat.shadow;

import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.Container;
import neat.system.ManagedPool;

public class ShadowState extends Container
{
   /**
    * Being static, this value is shared by every ShadowState rather than held per instance, and
    * transient has no effect on a static field.
    */
   public static transient PooledString text = null;

	/**
	 * Also static, so one LayerShadow reference is shared across all instances.
	 */
	public static transient LayerShadow param = null;

	private static ManagedPool pool = new ManagedPool(ShadowState.class);
   private static Class poolClass;

   /**
    * Returns this instance to the class's pool for later reuse by obtain or newShadow.
    */
   public void release()
	{
		pool.releaseInstance(this);
	}

	public static Animation newShadow()
	{
		return (Animation) pool.acquireInstance();
	}

	public static ShadowState obtain()
	{
		return (ShadowState) pool.acquireInstance();
	}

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
         buf[i] = (char) (c ^ (i % 5 == 0 ? 20 : (i % 5 == 1 ? 6 : (i % 5 == 2 ? 117 : (i % 5 == 3 ? 19 : 83)))));
         i++;
         sw = true;
      }
   }
}
