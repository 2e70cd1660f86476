/*
 * Sprite drawn and edited through native methods, placed by its top-left corner and size and
 * mapped onto a region of a DxSurface by UV coordinates. The Java-side surface field mirrors the
 * surface set natively, and the temp transparency methods forward to that surface, throwing a
 * RuntimeException when none has been set. Instances are pooled through a shared ManagedPool.
 */
package neat.system.wrapper.directx;

import neat.system.ManagedPool;

public class DxSprite extends DxNative implements DxPaintable, DxSurfaceOperator
{
  private static ManagedPool pool = new ManagedPool (DxSprite.class);

  /**
   * Kept in step with the native side only through tempSetSurface; calling setSurface directly
   * leaves this field unchanged, so the transparency methods would still act on the old surface.
   */
  DxSurface surface;

  private static Class pooledClass;

  public native void setTopLeft (float x, float y);
  public native void setSize (float width, float height);

  public native void setSurface (DxSurface surface);
  public native void setSurfaceUV (float surfaceTopLeftX, float surfaceTopLeftY, float surfaceBottomRightX, float surfaceBottomRightY);

  public native void paint (DxControl dX);

  public native void surfaceSetTarget (DxSurfaceOperator target);
  public native void surfaceSetPixel (int left, int top, DxColor color);
  public native void surfaceGetPixel (int left, int top, DxColor color);
  public native void surfaceFill (float left, float top, float width, float height, DxColor color);
  public native void surfaceCopy (
    float dstLeft, float dstTop, float dstWidth, float dstHeight, DxSurface src,
    float srcLeft, float srcTop, float srcRight, float srcBottom);

  /**
   * Transparency belongs to the surface, not the sprite, so each temp method first checks that a
   * surface was set through tempSetSurface.
   */
  public void tempDisableTransparency ()
  {
    if (surface == null)
    {
      throw new RuntimeException (decodeString (""));
    }
    surface.tempDisableTransparency ();
  }

  public void tempSetTransparencyColor (int transparentColor)
  {
    if (surface == null)
    {
      throw new RuntimeException (decodeString (""));
    }
    surface.tempSetTransparencyColor (transparentColor);
  }

  public void tempSetTransparency (int transparentColor, float sourceValue, float destValue)
  {
    if (surface == null)
    {
      throw new RuntimeException (decodeString (""));
    }
    surface.tempSetTransparency (transparentColor, sourceValue, destValue);
  }

  public void tempSetTransparency (float sourceValue, float destValue)
  {
    if (surface == null)
    {
      throw new RuntimeException (decodeString (""));
    }
    surface.tempSetTransparency (sourceValue, destValue);
  }

  /**
   * Sets the Java field before the native call so both sides refer to the same surface; passing
   * null makes the later transparency calls throw.
   */
  public void tempSetSurface (DxSurface surface)
  {
    this.surface = surface;
    setSurface (surface);
  }

  /**
   * Public factory, unlike the package-private obtain in DxSet and DxSound; the cast relies on the
   * pool having been built for DxSprite.
   */
  public static DxSprite newDxSprite ()
  {
    return (DxSprite) pool.acquireInstance ();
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
      switch (i % 5)
      {
        case 0 :
          mask = 0x49;
          break;
        case 1:
          mask = 0x18;
          break;
        case 2:
          mask = 0x14;
          break;
        case 3:
          mask = 0x5B;
          break;
        default:
          mask = 0x59;
          break;
      }
      chars[i] ^= mask;
      ++i;
    }
    return new String (chars);
  }
}
