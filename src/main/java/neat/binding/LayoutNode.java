/*
 * A pooled Animation that acts as a range of child Animations, loading them lazily through
 * AnimationLoader. Each child's key comes either from the pending key set by resetTo or, when
 * startRef is set, from the parent ResourceProvider's text stored under joinKeys(startRef,
 * cachedRef). nextChild first hands back Animations queued by onDeleted, then loads new ones,
 * records them in children and binds them to this node. reuse must run before any other call
 * because it creates the children and queue lists; recycle deletes every owned string and list and
 * stops listening to the parent.
 */
package neat.binding;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.event.EventSource;
import neat.system.event.ResourceProvider;

public class LayoutNode extends Animation implements EventSource, Listener
{
   /**
    * One pool shared by all LayoutNode instances: obtain and newShadow take from it, release gives
    * back.
    */
   private static ManagedPool pool = new ManagedPool(LayoutNode.class);

   // Start and end keys of this range.
   public PooledString startRef = null, handle = null;

   // Key of the child Animation to load when no start key is set.
   private PooledString pending = null;

   /**
    * Animations loaded by nextChild and bound to this node; onRecycled and clearChildren unbind
    * them.
    */
   private ObjectList children = null;

   /**
    * Owned copy, used both as the loader prefix and as the second half of the joined text key.
    */
   private PooledString cachedRef = null;

   // Animations handed in by onDeleted(), returned first by nextChild().
   private ObjectList queue = null;

   /**
    * Provider this node is registered with as a listener; it also serves as the text source and
    * loader owner through getSink.
    */
   private ResourceProvider parent = null;

   // Clears existing list of children and specifies key of child Animation to load next.
   void resetTo(PooledString param)
   {
      // Clearing comes first, so old children are unbound even when the early return below leaves
      // pending untouched.
      clearChildren();

      // With a start key, child keys are read from the sink's text, so pending is not consulted
      // and is left as it was.
      if (startRef != null)
      {
         return;
      }

      if (pending != null)
      {
         pending.delete();
         pending = null;
      }

      // Stores a copy, so the caller keeps ownership of param; param must not be null.
      pending = param.duplicate();
   }

   void setCached(PooledString param)
   {
      // The old copy is deleted before being replaced so that no pooled string is left orphaned.
      if (cachedRef != null)
      {
         cachedRef.delete();
      }

      cachedRef = param.duplicate();
   }

   public PooledString getCachedRef()
   {
      return cachedRef;
   }

   // Expands specified number of Animation Nodes in this range.
   public void expandBy(int n)
   {
      Animation frag;
      // Expanded children are collected here and deleted only after the loop; for n = 3 with two
      // children available, the loop breaks after two and both are deleted.
      ObjectList params = ObjectList.obtain();

      int i = 0;
      while (i < n)
      {
         frag = nextChild();
         if (frag == null)
         {
            break;
         }
         frag.expandOne();
         params.add(frag);

         i++;
      }

      Cursor pos;
      pos = params.iterator();
      while (pos.hasNext())
      {
         ((Animation) pos.next()).delete();
      }
      pos.delete();
      params.delete();
   }

   // Loads next child Animation in range.
   public Animation nextChild()
   {
      // Queued Animations win over loading, last queued first; queue is null unless reuse has run.
      if (!queue.isEmpty())
      {
         return (Animation) queue.popLast();
      }

      // Without a start key, the pending key is passed to the loader as it is and stays owned by
      // the field.
      PooledString key = pending, newKey = null;
      if (startRef != null)
      {
         // With no parent there is no text source, so no child can be produced.
         if (getSink() == null)
         {
            return null;
         }

         newKey = PayloadUtil.joinKeys(startRef, cachedRef);
         key = getSink().getText(newKey);
         // The joined key only serves this lookup and is deleted right away.
         newKey.delete();

         if (key == null)
         {
            return null;
         }

         // The sink's text is duplicated so the copy deleted below is this node's own.
         key = key.duplicate();
      }

      AnimationLoader loader = AnimationLoader.obtain();
      if (cachedRef != null)
      {
         loader.setPrefix(cachedRef);
      }
      loader.setOwner(getSink());

      Animation inst = loader.lookup(key, handle);
      loader.delete();

      // Only the duplicate made above is deleted; pending belongs to the field.
      if (startRef != null)
      {
         key.delete();
      }

      if (inst == null)
      {
         return null;
      }

      // Recording and binding let onRecycled and clearChildren unbind the child later.
      children.add(inst);
      inst.bindTo(this);

      return inst;
   }

   public Animation getValue()
   {
      return nextChild();
   }

   public Animation getAnimation()
   {
      return nextChild();
   }

   public Animation resolve()
   {
      return nextChild();
   }

   public Animation getResources()
   {
      return nextChild();
   }

   public void detach()
   {
      clearChildren();
   }

   public void invalidate()
   {
      clearChildren();
   }

   // Removes all child Animations in this range and deletes queued ones.
   public void clearChildren()
   {
      // Loaded children are only unbound, while queued ones are deleted, since this node holds
      // them.
      Cursor pos;
      pos = children.iterator();
      while (pos.hasNext())
      {
         ((Animation) pos.next()).unbindFrom(this);
      }
      pos.delete();
      children.clear();

      pos = queue.iterator();
      while (pos.hasNext())
      {
         ((Animation) pos.next()).delete();
      }
      pos.delete();
      queue.clear();
   }

   public void onDeleted(Animation src)
   {
      // Queued Animations are handed out again by nextChild before any new load.
      queue.add(src);
   }

   public void onRecycled(Animation src)
   {
      src.unbindFrom(this);

      // A recycled Animation that was never a recorded child ends in a RuntimeException whose
      // message includes it.
      if (!children.remove(src))
      {
         throw new RuntimeException(new StringBuffer(decode("")).append(src).toString());
      }
   }

   public void release()
   {
      pool.releaseInstance(this);
   }

   public void expandOne()
   {
      // Expands this node, then one child through expandBy(1).
      super.expandOne();

      // Expands one child as well.
      expandBy(1);
   }

   public static Animation newShadow()
   {
      return (Animation) pool.acquireInstance();
   }

   public void setParent(ResourceProvider handler)
   {
      // The previous provider is dropped first, so the node listens to at most one; handler must
      // not be null.
      detachParent();
      parent = handler;
      parent.addListener(this);
   }

   public void detachParent()
   {
      if (parent != null)
      {
         parent.removeListener(this);
         parent = null;
      }
   }

   public ResourceProvider getSink()
   {
      return parent;
   }

   public void flush()
   {
      // Unlike detachParent, this drops the reference without removing the listener registration.
      parent = null;
   }

   public static LayoutNode obtain()
   {
      return (LayoutNode) pool.acquireInstance();
   }

   public void reuse()
   {
      super.reuse();

      // Fresh lists for each use of the pooled instance; recycle deletes them.
      children = ObjectList.obtain();
      queue = ObjectList.obtain();
   }

   public void recycle()
   {
      // This must come before the lists are deleted, because it iterates them.
      clearChildren();

      if (startRef != null)
      {
         startRef.delete();
         startRef = null;
      }

      if (handle != null)
      {
         handle.delete();
         handle = null;
      }

      if (pending != null)
      {
         pending.delete();
         pending = null;
      }

      children.delete();
      children = null;

      queue.delete();
      queue = null;

      if (cachedRef != null)
      {
         cachedRef.delete();
         cachedRef = null;
      }

      // Listener removal happens before the superclass recycles the instance.
      detachParent();

      super.recycle();
   }

   public String toString()
   {
      return new StringBuffer().append(super.toString()).append(decode("")).append(startRef).append(decode("")).append(handle).append("").toString();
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
         // sw marks that the bound must be checked before the next character; it starts false only
         // for a one-character input, where index 0 exists anyway.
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
         buf[i] = (char) (c ^ (i % 5 == 0 ? 36 : (i % 5 == 1 ? 88 : (i % 5 == 2 ? 48 : (i % 5 == 3 ? 42 : 115)))));
         i++;
         sw = true;
      }
   }
}
