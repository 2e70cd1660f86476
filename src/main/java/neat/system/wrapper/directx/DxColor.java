package neat.system.wrapper.directx;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

// Pooled wrapper of a native color value.

public class DxColor extends DxNative implements PoolableObject {

 // The pool that holds all reusable instances of this class.

  private static ManagedPool pool;

 // Set from int value, in 24-bit RGB format.

  public void set(int rgb) {
    set((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
  }

 // Convert this DxColor to a java integral value in RGB format: 0xRRGGBB.

  public int get() {
    return (getR() << 16) | (getG() << 8) | getB();
  }

 // Construct the native counterpart of this DxColor instance.

  private native void constructNative();

 // Set from red, green and blue components.

  public native void set(int r, int g, int b);

 // Returns the red component.

  public native int getR();

 // Returns the green component.

  public native int getG();

 // Returns the blue component.

  public native int getB();

 // Get a new DxColor object from the internal pool, set to black.

  public static DxColor newDxColor() {
    DxColor r = (DxColor) pool.acquireInstance();
    r.set(0);
    return r;
  }

 // Return this instance to the pool.

  public void delete() {
    pool.releaseInstance(this);
  }

 // Called when this object is reused; constructs the native counterpart.

  public void reuse() {
    constructNative();
  }

 // Called when this object is recycled; nothing to do.

  public void recycle() {
  }

  static { pool = new ManagedPool(DxColor.class); }
  private static Class cachedClass;
  static Class loadClass(String s) { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); } }
  private static String unscramble(String s) { char[] chars = s.toCharArray(); int i = 0; for (; i < chars.length; ++i) { chars[i] ^= (char) (i % 5 == 0 ? 0x3F : i % 5 == 1 ? 0x49 : i % 5 == 2 ? 0x34 : i % 5 == 3 ? 0x23 : 0x4D); } return new String(chars); }
}
