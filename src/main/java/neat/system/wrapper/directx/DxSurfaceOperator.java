package neat.system.wrapper.directx;

// The surface operations shared by the native objects that can be painted on: DxControl,
// DxSurface and DxSprite.

public interface DxSurfaceOperator {

 // Set the target of all future surface operations.

  public void surfaceSetTarget(DxSurfaceOperator target);

 // Set the color of a pixel on the current target.

  public void surfaceSetPixel(int x, int y, DxColor color);

 // Get the color of a pixel on the current target.

  public void surfaceGetPixel(int x, int y, DxColor color);

 // Fill a rectangular block of color.

  public void surfaceFill(float left, float top, float width, float height, DxColor color);

 // Copy a rectangular block of the given surface onto the current target.

  public void surfaceCopy(float left, float top, float width, float height, DxSurface src, float leftSrc, float topSrc, float rightSrc, float bottomSrc);
}
