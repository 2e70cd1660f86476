/*
 * A pooled memo of PageShadows by key: lookup checks the map, falls back to the NodeSource on a
 * miss, stores what it loads under a copied key, and wraps the shadow in a new TreeBuilder. obtain
 * sets the loader on the acquired instance, reuse creates the map, and recycle deletes its entries
 * and the map.
 */
package neat.shadow;

import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class CacheLookup implements PoolableObject
{
   private static ManagedPool pool = new ManagedPool(CacheLookup.class);

   // Interface implementation that accepts shadow retrieval requests.
   private NodeSource loader = null;

   // Shadows already loaded, by key.
   private PooledHashMap cache;

   private static Class loaderClass;

   public TreeBuilder lookup(PooledString key)
   {
      PageShadow shadow = (PageShadow) cache.get(key);
      if (shadow == null)
      {
         // Misses go to the loader; a null result is not cached, so a later lookup with the same
         // key asks the loader again.
         shadow = loader.load(key);
         if (shadow == null)
         {
            return null;
         }
         // The key is copied because the caller keeps ownership of the one passed in.
         cache.put(key.duplicate(), shadow);
      }

      // Every call returns a new builder with its own context, while all of them share the one
      // cached shadow.
      return TreeBuilder.obtain(shadow);
   }

   public static CacheLookup obtain(NodeSource loader)
   {
      CacheLookup inst = (CacheLookup) pool.acquireInstance();
      inst.loader = loader;

      return inst;
   }

   public void delete()
   {
      pool.releaseInstance(this);
   }

   public void reuse()
   {
      cache = PooledHashMap.obtain();
   }

   // Clears the cache and drops the loader.
   public void recycle()
   {
      // Entries are deleted before the map itself so that stored keys and shadows return to their
      // pools.
      cache.deleteAllEntries();
      cache.delete();
      cache = null;
      loader = null;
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
         buf[i] = (char) (c ^ (i % 5 == 0 ? 87 : (i % 5 == 1 ? 91 : (i % 5 == 2 ? 127 : (i % 5 == 3 ? 4 : 15)))));
         i++;
         sw = true;
      }
   }
}
