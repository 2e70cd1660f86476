/*
 * Native-backed image surface offering size queries, pixel get and set, fill and copy, and
 * transparency by color key or by a source and destination value pair. The temp methods turn an
 * int color or a float pair into calls on those native setters, reusing one DxColor per instance.
 * Instances are pooled through a shared ManagedPool.
 */
package neat.system.wrapper.directx;

import neat.system.ManagedPool;

public class DxSurface extends DxNative implements DxSurfaceOperator
{
  private static ManagedPool pool = new ManagedPool (DxSurface.class);

  /**
   * One scratch DxColor per surface, filled and passed by tempSetTransparencyColor instead of
   * taking a new color on each call.
   */
  DxColor color = DxColor.newDxColor ();

  private static Class pooledClass;

  public native int getWidth ();
  public native int getHeight ();

  public native void setTransparentColor (DxColor transparentColor);
  public native void setTransparency (float sourceValue, float destValue);
  public native void clearTransparency ();

  public native boolean isTransparency ();
  public native boolean isTransparentColor ();

  public native float getTransparentSourceValue ();
  public native float getTransparentDestValue ();

  public native void surfaceSetTarget (DxSurfaceOperator target);
  public native void surfaceSetPixel (int left, int top, DxColor color);
  public native void surfaceGetPixel (int left, int top, DxColor color);
  public native void surfaceFill (float left, float top, float width, float height, DxColor color);
  public native void surfaceCopy (
    float dstLeft, float dstTop, float dstWidth, float dstHeight, DxSurface src,
    float srcLeft, float srcTop, float srcRight, float srcBottom);

  public void tempDisableTransparency ()
  {
    clearTransparency ();
  }

  public void tempSetTransparencyColor (int transparentColor)
  {
    // Zero and above are taken as a color and loaded into the scratch DxColor; any negative value
    // clears the key by passing null.
    if (transparentColor >= 0)
    {
      color.set (transparentColor);
      setTransparentColor (color);
    }
    else
    {
      setTransparentColor (null);
    }
  }

  /**
   * Sets the color key first and then the source and destination values, so a negative color
   * clears the key while the values are still applied.
   */
  public void tempSetTransparency (int transparentColor, float sourceValue, float destValue)
  {
    tempSetTransparencyColor (transparentColor);
    tempSetTransparency (sourceValue, destValue);
  }

  public void tempSetTransparency (float sourceValue, float destValue)
  {
    setTransparency (sourceValue, destValue);
  }

  /**
   * Public factory; the cast relies on the pool having been created for DxSurface.
   */
  public static DxSurface newDxSurface ()
  {
    return (DxSurface) pool.acquireInstance ();
  }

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
      // The mask is picked by index modulo 5, so index 3 uses 0x28.
      switch (i % 5)
      {
        case 0 :
          mask = 0x44;
          break;
        case 1:
          mask = 0x77;
          break;
        case 2:
          mask = 0x43;
          break;
        case 3:
          mask = 0x28;
          break;
        default:
          mask = 0x65;
          break;
      }
      chars[i] ^= mask;
      ++i;
    }
    return new String (chars);
  }
}
