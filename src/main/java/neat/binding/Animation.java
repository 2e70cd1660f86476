/*
 * Common pooled base: reuse() prepares an instance for use and recycle() frees what it owns, while
 * delete() is how an owner lets go of it. The owned name and an optional listener are the only
 * shared state. While a listener is bound, delete() hands the decision to the listener instead of
 * releasing the instance. The listener is also told on recycling, before the name is freed.
 */
package neat.binding;

import neat.pool.PooledString;
import neat.pool.binding.Shadow;
import neat.pool.data.DataNode;
import neat.system.PoolableObject;

/**
* Base of the nodes that AnimationLoader builds from text and TreeWriter writes back.
* Subclasses hand themselves back to their pool in release() and give out
* instances through a static newShadow().
*/
public abstract class Animation implements PoolableObject, Shadow, DataNode
{
   /** Name of the child member that names the class of its parent */
   public static final PooledString MEMBER_CLASS_CHILD = PooledString.of("class");

   /** Name of the top level member whose class is used when a member names none */
   public static final PooledString MEMBER_DEFAULT = PooledString.of("_default");

   /** The static method that gives out instances */
   public static final PooledString NEW_SHADOW_METHOD = PooledString.of("newShadow");

   public static final PooledString NEWLINE = PooledString.of("\n");

   /** Written before a name that TreeWriter encodes */
   public static final PooledString MEMBER_ENCODED_NAME_PREP = PooledString.of("@");

   private PooledString name = null;

   // Handed this animation on delete() while bound, and told when it goes back to its pool
   private Listener listener = null;

   public void setName (PooledString name) {
     if (this.name != null)
      this.name.delete();
     // The caller keeps its own string: a duplicate is stored and the old name is deleted, and
     // passing null clears the name.
     this.name = name == null ? null : name.duplicate();
   }

   /**
    * Returns the stored name itself, as getHandle() and getKey() also do; it stays owned here and
    * is deleted in recycle().
    */
   public PooledString getName () {
     return name;
   }

   public PooledString getHandle () {
     return getName();
   }

   public PooledString getKey () {
     return getName();
   }

   /** Binds this animation to a listener, which is handed it back on delete() */
   public void bindTo (Listener listener) {
     this.listener = listener;
   }

   public void unbindFrom (Listener listener) {
     if (this.listener == listener)
      this.listener = null;
   }

   /** Expands the lazy parts of this animation by one step */
   public void expandOne () {
   }

   /** Returns this instance to its pool */
   public abstract void release ();

   public void delete () {
     if (listener != null)
      listener.onDeleted (this);
     else
      release();
   }

   public void reuse () {
   }

   public void recycle () {
     // The listener is told first so that it can still read getName() before the name is deleted
     // below.
     if (listener != null)
      listener.onRecycled (this);
     if (name != null) {
      name.delete();
      name = null;
     }
   }

}
