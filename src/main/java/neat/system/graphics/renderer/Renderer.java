package neat.system.graphics.renderer;

import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;

// A pooled Animation that may own a resource which is deleted when the renderer is recycled.

public class Renderer extends neat.binding.Animation {

 // The pool that holds all reusable instances of this class.

  private static ManagedPool pool;

 // An optional resource associated with the renderer. It is deleted when the renderer
 // is recycled.

  public PooledString resource = null;

 // Modification flag; cleared when the renderer is reused.

  public boolean dirty;

 // Get an instance of this class from the pool.

  public static Renderer obtain() {
    return (Renderer) pool.acquireInstance();
  }

 // Return this instance to the pool.

  public void release() {
    pool.releaseInstance(this);
  }

 // Get a new instance of Animation from the renderer pool.

  public static Animation newShadow() {
    return (Animation) pool.acquireInstance();
  }

 // Called when this object is reused. It means the object is not referenced by the system
 // but there is no guarantee it is in an empty state.

  public void reuse() {
    super.reuse();
    dirty = false;
  }

 // Called when this object is recycled; deletes the owned resource.

  public void recycle() {
    if (resource != null) {
      resource.delete();
      resource = null;
    }

    super.recycle();
  }

  static { pool = new ManagedPool(Renderer.class); }
  private static Class cachedClass;
  static Class loadClass(String s) { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); } }
  private static String unscramble(String s) { char[] chars = s.toCharArray(); int i = 0; for (; i < chars.length; ++i) { chars[i] ^= (char) (i % 5 == 0 ? 0x7B : i % 5 == 1 ? 0x27 : i % 5 == 2 ? 0x34 : i % 5 == 3 ? 0x08 : 0x2C); } return new String(chars); }
}
