/*
 * Plain holder of per-pixel bit counts; the channel counts are stored as given and are not checked
 * against bitCount.
 */
package neat.system.wrapper.directx;

// DxPixelFormat describes the bit layout of a pixel; it is filled by the native layer.

public class DxPixelFormat {

 // Total number of bits per pixel.

  public int bitCount;

 // Number of bits of red, green, blue and alpha.

  public int rBitCount;
  public int gBitCount;
  public int bBitCount;
  public int aBitCount;
}
