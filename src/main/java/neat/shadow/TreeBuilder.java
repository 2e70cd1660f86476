/*
 * A pooled builder over one PageShadow and a context map from layer keys to replacement text.
 * remove enters a replacement; collectNodes flattens the shadow's state into text, and buildTree
 * produces a new shadow in which replaced layers become text and the rest are copied. reuse must
 * have created the context before any other call, and recycle deletes it.
 */
package neat.shadow;

import neat.pool.Cursor;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.pool.SharedCharBuilder;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class TreeBuilder implements PoolableObject
{
   private static ManagedPool pool = new ManagedPool(TreeBuilder.class);

   /**
    * Shared key under which buildTree stores every text run.
    */
   private static final PooledString key = PooledString.of(decode(""));

   // Shadow on which this builder was created.
   private PageShadow entry = null;

   // Replacement text entered for layer keys.
   private PooledHashMap context;

   private static Class classRef;

   public void reset()
   {
      // Drops all replacements while keeping the shadow this builder works on.
      context.deleteAllEntries();
   }

   // Updates the context of this builder by entering specified replacements.
   public void remove(PooledString symbol, PooledString record)
   {
      // Both strings are copied, so the caller keeps its own; when put returns an earlier
      // replacement, it is deleted together with the surplus key copy.
      PooledString copy = symbol.duplicate();
      PooledString prev = (PooledString) context.put(copy, record.duplicate());
      if (prev != null)
      {
         copy.delete();
         prev.delete();
      }
   }

   public PooledString collectNodes()
   {
      SharedCharBuilder cb = SharedCharBuilder.obtainShared();
      // Text runs are appended as they are, and a layer adds its replacement or nothing; with "Hi
      // ", a layer keyed name, and "!", plus name mapped to "Bo", the result is "Hi Bo!", and
      // without the mapping it is "Hi !".
      Cursor it = entry.state.openCursor();
      while (it.hasNext())
      {
         Object param = it.next();
         if (param instanceof PooledString)
         {
            cb.append((PooledString) param);
         }
         else if (param instanceof LayerShadow)
         {
            PooledString symbol = ((LayerShadow) param).keyRef;
            // Layers with no key are skipped here and in buildTree.
            if (symbol != null)
            {
               PooledString record = (PooledString) context.get(symbol);
               if (record != null)
               {
                  cb.append(record);
               }
            }
         }
      }
      it.delete();

      return cb.asText();
   }

   public TreeBuilder buildTree()
   {
      // Replaced layers merge into the surrounding text; for "A", layer x, "B", layer y with only
      // x mapped to "1", the new state gets the text run "A1B" and then a copy of y.
      PageShadow newShadow = PageShadow.obtain();
      newShadow.state = ShadowState.obtain();
      SharedCharBuilder cb = SharedCharBuilder.obtainShared();

      Cursor it = entry.state.openCursor();
      while (it.hasNext())
      {
         Object param = it.next();
         if (param instanceof PooledString)
         {
            cb.append((PooledString) param);
         }
         else if (param instanceof LayerShadow)
         {
            LayerShadow layer = (LayerShadow) param;
            PooledString symbol = layer.keyRef;
            if (symbol != null)
            {
               PooledString record = (PooledString) context.get(symbol);
               if (record != null)
               {
                  cb.append(record);
               }
               else
               {
                  // Buffered text is written out before the layer so the original order is kept.
                  if (cb.length() > 0)
                  {
                     newShadow.state.put(key, cb.toText());
                     cb.setLength(0);
                  }

                  // The layer is copied so the new shadow owns it, and it is stored under the key
                  // that the source state's forLayer gives for it.
                  newShadow.state.put(entry.state.forLayer(layer).key(), layer.copy());
               }
            }
         }
      }
      it.delete();

      // Any text after the last unreplaced layer still needs writing out.
      if (cb.length() > 0)
      {
         newShadow.state.put(key, cb.toText());
      }

      cb.delete();

      // The new builder starts with an empty context of its own.
      return obtain(newShadow);
   }

   public static TreeBuilder obtain(PageShadow entry)
   {
      TreeBuilder inst = (TreeBuilder) pool.acquireInstance();
      inst.entry = entry;

      return inst;
   }

   public void delete()
   {
      pool.releaseInstance(this);
   }

   public void reuse()
   {
      context = PooledHashMap.obtain();
   }

   public void recycle()
   {
      context.deleteAllEntries();
      context.delete();
      context = null;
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
         buf[i] = (char) (c ^ (i % 5 == 0 ? 12 : (i % 5 == 1 ? 23 : (i % 5 == 2 ? 102 : (i % 5 == 3 ? 57 : 88)))));
         i++;
         sw = true;
      }
   }
}
