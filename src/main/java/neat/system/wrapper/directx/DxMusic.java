package neat.system.wrapper.directx;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

// DxMusic is a pooled handle to a native music object.

public class DxMusic extends DxAudio implements PoolableObject {

 // The pool that holds all reusable instances of this class.

  private static ManagedPool pool;

 // Get a DxMusic object from the pool.

  static DxMusic obtain() {
    return (DxMusic) pool.acquireInstance();
  }

 // Return this DxMusic instance to the pool.

  public void delete() {
    pool.releaseInstance(this);
  }

 // Called when this object is reused; nothing to do.

  public void reuse() {
  }

 // Called when this object is recycled; nothing to do.

  public void recycle() {
  }

  static { pool = new ManagedPool(DxMusic.class); }
  private static Class cachedClass;
  static Class loadClass(String s) { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); } }
  private static String unscramble(String s) { char[] chars = s.toCharArray(); int i = 0; for (; i < chars.length; ++i) { chars[i] ^= (char) (i % 5 == 0 ? 0x6B : i % 5 == 1 ? 0x7F : i % 5 == 2 ? 0x5B : i % 5 == 3 ? 0x25 : 0x1C); } return new String(chars); }
}
