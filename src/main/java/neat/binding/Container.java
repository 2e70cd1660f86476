/*
 * Keyed child list kept as two parallel pooled lists, where the key at index i names the value at
 * index i. reuse() must run before put() or any lookup, because both lists are only created there;
 * recycle() empties and deletes them. forLayer() and key() share the selected child, so key()
 * answers for whichever child forLayer() picked last.
 */
package neat.binding;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PooledString;

/**
* An animation whose children are named by keys rather than by fields.
* The children keep the order in which they were put; a key may be put more than once.
* A static field named MEMBER_DEFAULT_TYPE gives the type of children that name none.
*/
public abstract class Container extends Animation
{
   public static final PooledString MEMBER_DEFAULT_TYPE = PooledString.of("_default");

   private ObjectList keys = null;
   private ObjectList values = null;

   // child chosen by forLayer()
   private Object selected = null;

   /** Adds a child; the key is duplicated */
   public void put (PooledString key, Object value) {
     keys.add (key.duplicate());
     values.add (value);
   }

   /** Returns the first child put under the key, or null */
   public Object get (Object key) {
     // indexOf finds the first match, so after put(a, x) and put(a, y), get(a) returns x, and y is
     // reached only through nodeAt(1).
     int i = keys.indexOf (key);
     return i < 0 ? null : values.get (i);
   }
   public Object find (Object key) {
     return get (key);
   }
   public Object lookup (Object key) {
     return get (key);
   }

   public int size () {
     return values.size();
   }
   public Object nodeAt (int index) {
     return values.get (index);
   }
   public PooledString keyAt (int index) {
     return (PooledString) keys.get (index);
   }

   /** Cursor over the keys */
   public Cursor keys () {
     return keys.iterator();
   }

   /** Cursor over the children */
   public Cursor values () {
     return values.iterator();
   }
   public Cursor cursor () {
     return values();
   }
   public Cursor openCursor () {
     return values();
   }
   public Cursor iterator () {
     return values();
   }
   public Cursor nodes () {
     return values();
   }

   /** Returns the key of a child, or null if it is not a child */
   public PooledString childNameFor (Object child) {
     // Matching uses indexOf on the values, so a child put twice reports the key of its first
     // position.
     int i = values.indexOf (child);
     return i < 0 ? null : keyAt (i);
   }

   /** Chooses the child whose key() is wanted */
   public Container forLayer (Object child) {
     selected = child;
     return this;
   }
   public PooledString key () {
     // Null when no child was chosen, or when the chosen one is no longer a child.
     return childNameFor (selected);
   }

   /** Hook of the subclasses that return themselves to their pool under this name */
   public void releaseToPool () {
   }

   /**
    * release() goes through releaseToPool(), which does nothing here; the subclasses shown
    * override release() itself.
    */
   public void release () {
     releaseToPool();
   }

   public void reuse () {
     super.reuse();
     keys = ObjectList.obtain();
     values = ObjectList.obtain();
   }

   public void recycle () {
     keys.clearAndDelete();
     keys.delete();
     keys = null;
     values.clearAndDelete();
     values.delete();
     values = null;
     selected = null;
     super.recycle();
   }

}
