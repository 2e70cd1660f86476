/*
 * Holds the settings of a DirectX session as public fields: adapter and display mode, Direct3D
 * device and rendering options, viewport, fog, where surfaces are kept in memory, input devices,
 * and sound and music output. Instances are taken from and handed back to a shared ManagedPool
 * through obtain and delete. Two native methods fill a caller-supplied DxModeDesc, one with the
 * current mode and one with the mode at an index, each reporting success as a boolean.
 */
package neat.system.wrapper.directx;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class DxSet extends DxNative implements PoolableObject
{
  /**
   * Marks the current mode rather than a numbered one.
   */
  public static final int   DX_CURRENT_MODE  = (-1);

  public static final int   DX_DEVICE_HAL    = 0;
  public static final int   DX_DEVICE_SOFTWARE = 1;
  public static final int   DX_DEVICE_OPTIMAL = 2;

  public static final int   DX_VIEWPORT_WIDTH_IS_NOT_DEFINED = (-1);

  /**
   * One pool shared by every DxSet; obtain draws from it and delete returns to it.
   */
  private static ManagedPool pool = new ManagedPool (DxSet.class);

  public boolean       isDirectDraw;

  public int           adapter;

  public int           adapterNumber;
  public int           modeNumber;
  public boolean       isWindowed;

  public int           mode;
  public boolean       isD3D;
  public int           deviceType;
  public boolean       isZBuffer;
  public boolean       isTextured;
  public boolean       isTextureMipmap;
  public int           textureMipmapCount;
  public boolean       isTextureBilinear;
  public int           viewportX;
  public int           viewportY;
  public int           viewportWidth;
  public int           viewportHeight;
  public int           ambientBGColor;

  public boolean       isVertexColor;
  public boolean       isFog;

  public float            fogStart;
  public float            fogEnd;

  public boolean       areRenderingInSystemMemory;

  public boolean       areSurfacesInSystemMemory;

  public boolean       areSurfacesInVideoMemory;

  public boolean       areTransparentSurfacesPaintingInSystemMemory;

  public boolean       isDirectInput;
  public boolean       isKeyboard;
  public boolean       isMouse;
  public boolean       isOnlyFocused;
  public boolean       isExclusive;

  public boolean       isDirectSound;

  public boolean       isDirectMusic;

  public int           replayChannelNumber;
  public int           replayFrequency;
  public int           replayBits;

  public String        soundPath;
  public String        musicPath;

  private static Class pooledClass;

  public native boolean getActualModeDesc (DxModeDesc desc);
  public native boolean getModeDesc (int index, DxModeDesc desc);

  /**
   * Package-private, so only classes in this package can take an instance; the cast relies on the
   * pool having been built for DxSet.
   */
  static DxSet obtain ()
  {
    return (DxSet) pool.acquireInstance ();
  }

  /**
   * Hands this object back to the shared pool; nothing in this class clears its fields, since
   * reuse and recycle are empty.
   */
  public void delete ()
  {
    pool.releaseInstance (this);
  }

  public void reuse ()
  {
  }

  public void recycle ()
  {
  }

  /**
   * Looks up a class by name and turns the checked ClassNotFoundException into an unchecked
   * NoClassDefFoundError with the same message.
   */
  static Class loadClass (String className)
  {
    try
    {
      return Class.forName (className);
    }

    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError (e.getMessage ());
    }
  }

  // XOR-decodes the string with a repeating five-value key
  private static String decodeString (String encodedString)
  {
    int i = 0, arrayLength;
    char chars[] = encodedString.toCharArray ();
    arrayLength = chars.length;
    while (i < arrayLength)
    {
      int mask;
      // The mask is chosen by index modulo 5, so index 6 takes case 1 and 0x79.
      switch (i % 5)
      {
        case 0 :
          mask = 0x65;
          break;
        case 1:
          mask = 0x79;
          break;
        case 2:
          mask = 0x11;
          break;
        case 3:
          mask = 0x51;
          break;
        default:
          mask = 0x6C;
          break;
      }
      chars[i] ^= mask;
      ++i;
    }
    return new String (chars);
  }
}
