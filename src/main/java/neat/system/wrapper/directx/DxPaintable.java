package neat.system.wrapper.directx;

// A native object that paints itself onto the display of a DxControl.

public interface DxPaintable {

 // Paint this object using the given DxControl.

  public void paint(DxControl dX);
}
