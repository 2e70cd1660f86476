package neat.system.wrapper.directx;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

// DxModeDesc describes a display mode of the display adapter.

public class DxModeDesc extends DxPixelFormat implements PoolableObject {

 // Version not set.

  public static final int DX_SCREEN_MODE_VERSION_NOT_SET = 0x0000;

 // DirectX 6 mode description.

  public static final int DX_SCREEN_MODE_VERSION_DX6 = 0x0001;

 // DirectX 8 mode description.

  public static final int DX_SCREEN_MODE_VERSION_DX8 = 0x0002;

 // Pixel format identifiers.

 // 8 bits each of red, green and blue.

  public static final int DX_SCREEN_MODE__R8G8B8 = 0;

 // 8 bits each of alpha, red, green and blue.

  public static final int DX_SCREEN_MODE__A8R8G8B8 = 1;

 // 8 unused bits and 8 bits each of red, green and blue.

  public static final int DX_SCREEN_MODE__X8R8G8B8 = 2;

 // 5 bits of red, 6 bits of green and 5 bits of blue.

  public static final int DX_SCREEN_MODE__R5G6B5 = 3;

 // 1 bit of alpha and 5 bits each of red, green and blue.

  public static final int DX_SCREEN_MODE__A1R5G5B5 = 4;

 // 1 unused bit and 5 bits each of red, green and blue.

  public static final int DX_SCREEN_MODE__X1R5G5B5 = 5;

 // Some other RGB format.

  public static final int DX_SCREEN_MODE__OTHER_RGB = 6;

 // Some other RGB format with alpha.

  public static final int DX_SCREEN_MODE__OTHER_ARGB = 7;

 // 8 bit color index.

  public static final int DX_SCREEN_MODE__P8 = 8;

 // 8 bits of alpha and 8 bits of color index.

  public static final int DX_SCREEN_MODE__A8P8 = 9;

 // Some other format.

  public static final int DX_SCREEN_MODE__OTHER = 10;

 // The pool that holds every reusable instance of this class.

  private static ManagedPool pool;

 // Width of the mode in pixels.

  public int width;

 // Height of the mode in pixels.

  public int height;

 // Refresh rate of this mode.

  public int refreshRate;

 // Mode identification code.

  public int modeID;

 // DirectX version of this mode description.

  public int dxVersion;

 // Get a DxModeDesc instance from the pool.

  public static DxModeDesc newDxModeDesc() {
    DxModeDesc instance = (DxModeDesc) pool.acquireInstance();
    return instance;
  }

 // Release this DxModeDesc instance back to the pool. The object must not be in use by
 // other objects or threads at the moment of deletion.

  public void delete() {
    pool.releaseInstance(this);
  }

 // Called when this object is reused; nothing to do.

  public void reuse() {
  }

 // Called when this object is recycled; nothing to do.

  public void recycle() {
  }

  static { pool = new ManagedPool(DxModeDesc.class); }
  private static Class cachedClass;
  static Class loadClass(String s) { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); } }
  private static String unscramble(String s) { char[] chars = s.toCharArray(); int i = 0; for (; i < chars.length; ++i) { chars[i] ^= (char) (i % 5 == 0 ? 0x3B : i % 5 == 1 ? 0x4D : i % 5 == 2 ? 0x26 : i % 5 == 3 ? 0x04 : 0x2A); } return new String(chars); }
}
