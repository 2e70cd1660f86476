package neat.system.wrapper.directx;

import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

// A DxControl object gives access to the services of the native DirectX layer: display sets,
// surfaces, sprites, sounds, music and input events.

public class DxControl extends DxNative implements PoolableObject, DxSurfaceOperator {

 // The pool that holds all reusable instances of this class.

  private static ManagedPool pool;

 // The current set associated with this DxControl instance.

  private DxSet set;

 // A reusable buffer used to pass string bytes to native calls; it grows on demand.

  private byte[] buffer = new byte[0];

 // Returns the length of the given PooledString.

  private int lengthOf(PooledString s) { return s.length(); }

 // Copies the bytes of the given PooledString into the shared buffer and returns it.

  private byte[] bytesOf(PooledString s) {
    int length = s.length();
    if (buffer.length < length) buffer = new byte[length];
    s.getBytes(0, length, buffer, 0);
    return buffer;
  }

 // Create and return a new DxSet instance filled by the native layer.

  public DxSet createSet() {
    DxSet r = DxSet.obtain();
    getSetNative(r);
    return r;
  }

 // Delete the given DxSet object.

  public void deleteSet(DxSet dxSet) {
    deleteNativeSet(dxSet);
    dxSet.delete();
  }

 // Refresh and return the internal DxSet instance associated with this DxControl instance.

  public DxSet getSet() {
    getSet(set);
    return set;
  }

 // Create and return a DxSurface loaded from the given file.

  public DxSurface getSurface(String file) {
    DxSurface surface = DxSurface.newDxSurface();
    getSurfaceNative1(surface, file);
    if (surface.nativePointer == 0) throw new RuntimeException(unscramble("") + file);
    return surface;
  }

 // Create and return an empty surface of the given size.

  public DxSurface getSurface(int width, int height) {
    DxSurface surface = DxSurface.newDxSurface();
    getSurfaceNative2(surface, width, height);
    if (surface.nativePointer == 0) throw new RuntimeException(unscramble("") + width + "" + height);
    return surface;
  }

 // Create and return a surface of the given size holding the given pixels.

  public DxSurface getSurface(int width, int height, int[] pixels) {
    DxSurface surface = DxSurface.newDxSurface();
    getSurfaceNative3(surface, width, height, pixels);
    if (surface.nativePointer == 0) throw new RuntimeException(unscramble("") + width + "" + height + unscramble("") + pixels.length);
    return surface;
  }

 // Delete the given DxSurface object.

  public void deleteSurface(DxSurface surface) {
    deleteSurfaceNative(surface);
    surface.delete();
  }

 // Create and return an empty DxSprite instance handled by this DxControl instance.

  public DxSprite getSprite() {
    DxSprite sprite = DxSprite.newDxSprite();
    getSpriteNative(sprite);
    if (sprite.nativePointer == 0) throw new RuntimeException(unscramble(""));
    return sprite;
  }

 // Delete the given DxSprite object.

  public void deleteSprite(DxSprite sprite) {
    deleteSpriteNative(sprite);
    sprite.delete();
  }

 // Create and return a DxSound object for the given name.

  public DxSound getSound(PooledString name) {
    DxSound sound = DxSound.obtain();
    getSoundNative1(sound, name.toString(), bytesOf(name), lengthOf(name));
    return sound;
  }

 // Create and return a DxSound object based on the content of the given byte array.

  public DxSound getSound(byte[] data, int length) {
    DxSound sound = DxSound.obtain();
    getSoundNative2(sound, data, length);
    return sound;
  }

 // Delete the given DxSound object.

  public void deleteSound(DxSound sound) {
    deleteSoundNative(sound);
    sound.delete();
  }

 // Create and return a DxMusic object for the given name.

  public DxMusic getMusic(PooledString name) {
    DxMusic music = DxMusic.obtain();
    getMusicNative1(music, name.toString(), bytesOf(name), lengthOf(name));
    return music;
  }

 // Create and return a DxMusic object based on the content of the given byte array.

  public DxMusic getMusic(byte[] name, int sizeOfName) {
    DxMusic music = DxMusic.obtain();
    getMusicNative2(music, name, sizeOfName);
    return music;
  }

 // Delete the given DxMusic object.

  public void deleteMusic(DxMusic music) {
    deleteMusicNative(music);
    music.delete();
  }

 // Exit the DirectX control, passing the given document (or nothing if null) to the native layer.

  public void exit(PooledString document) {
    if (document != null) exitNative(document.toString(), bytesOf(document), lengthOf(document));
    else exitNative(null, null, 0);
  }

 // Open a document through the native layer; ignored if null.

  public void openDocument(PooledString document) {
    if (document == null) return;
    openDocumentNative(document.toString(), bytesOf(document), lengthOf(document));
  }

 // Construct the native counterpart of this DxControl instance.

  private native void constructNative();

 // Associate this DxControl instance with the given native pointer.

  private native void setNativeID(long nativePointer);

 // Destroy the native counterpart of this DxControl instance.

  private native void destructNative();

 // Fill the given DxSet instance from the native layer.

  private native void getSetNative(DxSet dxSet);

 // Delete the native part of the given DxSet object.

  private native void deleteNativeSet(DxSet dxSet);

 // Update the display using the given DxSet object.

  public native boolean update(DxSet dxSet);

 // Shut down the native DirectX control.

  public native void shutDown();

 // Fill the given DxSet instance with the current settings.

  public native void getSet(DxSet dxSet);

 // Fill the given DxSet instance with the optimal settings.

  public native void getOptimalSet(DxSet dxSet);

 // Fill the given DxSet instance with the minimum settings.

  public native void getMinimumSet(DxSet dxSet);

 // Load the given surface from a file.

  public native void getSurfaceNative1(DxSurface surface, String file);

 // Construct the given surface as an empty surface of the given size.

  public native void getSurfaceNative2(DxSurface surface, int width, int height);

 // Construct the given surface of the given size from the given pixels.

  public native void getSurfaceNative3(DxSurface surface, int width, int height, int[] pixels);

 // Delete the native part of the given DxSurface object.

  public native void deleteSurfaceNative(DxSurface surface);

 // Construct an empty DxSprite instance handled by this DxControl instance.

  public native void getSpriteNative(DxSprite sprite);

 // Delete the native part of the given DxSprite object.

  public native void deleteSpriteNative(DxSprite sprite);

 // Returns true if the graphics surfaces of this device are lost.

  public native boolean getGraphicsLost();

 // Configure a transparent rectangle.

  public native void setTransparentRect(int left, int top, int right, int bottom);

 // Clear the image currently displayed.

  public native void clearDisplay();

 // Begin a painting pass.

  public native void beginPainting();

 // End a painting pass.

  public native void endPainting();

 // Show the painted image.

  public native void showDisplay();

 // Set the target of all future surface operations of the control.

  public native void surfaceSetTarget(DxSurfaceOperator handle);

 // Set the color of a pixel on the current target.

  public native void surfaceSetPixel(int x, int y, DxColor color);

 // Get the color of a pixel on the current target.

  public native void surfaceGetPixel(int x, int y, DxColor color);

 // Fill a rectangular block of color.

  public native void surfaceFill(float left, float top, float width, float height, DxColor color);

 // Copy a rectangular block of the given surface onto the current target.

  public native void surfaceCopy(float left, float top, float width, float height, DxSurface handle, float leftSrc, float topSrc, float rightSrc, float bottomSrc);

 // Retrieve the next pending input event into the given object; returns false if there is none.

  public native boolean getNextInputEvent(DxInputEvent event);

 // Construct the given DxSound instance for the given name.

  public native void getSoundNative1(DxSound sound, String file, byte[] name, int sizeOfName);

 // Construct the given DxSound instance based on the content of the given byte array.

  public native void getSoundNative2(DxSound sound, byte[] name, int sizeOfName);

 // Delete the native part of the given DxSound object.

  public native void deleteSoundNative(DxSound sound);

 // Construct the given DxMusic instance for the given name.

  public native void getMusicNative1(DxMusic music, String file, byte[] name, int sizeOfName);

 // Construct the given DxMusic instance based on the content of the given byte array.

  public native void getMusicNative2(DxMusic music, byte[] name, int sizeOfName);

 // Delete the native part of the given DxMusic object.

  public native void deleteMusicNative(DxMusic music);

 // Exit the DirectX control with an optional document.

  public native void exitNative(String file, byte[] name, int sizeOfName);

 // Open a document through the native layer.

  public native void openDocumentNative(String file, byte[] name, int sizeOfName);

 // Allocate a DxControl object for the given native pointer and create its current set.

  public static DxControl newDxControl(long nativePointer) {
    DxControl r = (DxControl) pool.acquireInstance();
    r.setNativeID(nativePointer);
    r.set = r.createSet();
    return r;
  }

 // Return this object to the pool.

  public void delete() {
    pool.releaseInstance(this);
  }

 // Called when this object is reused; constructs the native counterpart.

  public void reuse() {
    constructNative();
  }

 // Called when this object is recycled; deletes the current set and destroys the native
 // counterpart.

  public void recycle() {
    deleteSet(set);
    set = null;

    destructNative();
  }

  static { pool = new ManagedPool(DxControl.class); }
  private static Class cachedClass;
  static Class loadClass(String s) { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); } }
  private static String unscramble(String s) { char[] chars = s.toCharArray(); int i = 0; for (; i < chars.length; ++i) { chars[i] ^= (char) (i % 5 == 0 ? 0x38 : i % 5 == 1 ? 0x37 : i % 5 == 2 ? 0x2C : i % 5 == 3 ? 0x67 : 0x25); } return new String(chars); }
}
