package neat.system.wrapper.directx;

import java.awt.Component;
import java.net.URL;
import java.util.EventListener;

import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.pool.ObjectList;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.event.AppletHost;
import neat.system.event.PageHost;

// A DirectXService object wraps a native DirectX service and its DxControl, and forwards
// DirectX input events to registered listeners.

public class DirectXService implements AppletHost, PoolableObject {

 // The pool that holds all reusable instances of this class.

  private static ManagedPool pool;

 // Pointer to the native service object.

  private long nativePointer;

 // The associated DxControl object.

  private DxControl control;

 // The DxInputListener objects currently subscribed to user input events from DirectX.

  private ObjectList listeners = null;

 // A reusable event object, allocated once and for all.

  private DxInputEvent inputEvent = DxInputEvent.newDxInputEvent();

 // Return the associated DxControl object.

  public DxControl getDxControl() { return control; }

 // Add the specified <EventListener> object to this DirectXService instance.

  public void addListener(EventListener listener) {
    if (listener instanceof DxInputListener) listeners.add((DxInputListener) listener);
  }

 // Remove the specified <EventListener> object from this DirectXService instance.

  public void removeListener(EventListener listener) {
    if (listener instanceof DxInputListener) listeners.remove((DxInputListener) listener);
  }

 // No hosting component; always null.

  public Component getComponent() { return null; }

 // No applet service; always null.

  public PageHost getAppletService() { return null; }

 // No code base URL; always null.

  public URL getRootURL() { return null; }

 // No root path; always null.

  public PooledString getRootPath() { return null; }

 // Poll for DxControl input events and forward to all registered listeners.

  public void dispatchEvents() {
    while (control.getNextInputEvent(inputEvent)) {
      Cursor iText = listeners.iterator();
      while (iText.hasNext()) ((DxInputListener) iText.next()).dxEventHappened(inputEvent);
      iText.delete();
      iText = null;
    }
  }

 // Allocate a DirectXService object for the given native pointer. This also constructs
 // the associated DxControl instance.

  public static DirectXService newDirectXService(long nativePointer) {
    DirectXService r = (DirectXService) pool.acquireInstance();
    if (nativePointer == 0) throw new RuntimeException(unscramble(""));

    r.nativePointer = nativePointer;
    r.control = DxControl.newDxControl(nativePointer);
    if (r.control == null) throw new RuntimeException(unscramble(""));
    return r;
  }

 // Delete this object. It must not be in use by other object or thread at the moment of deletion.

  public void delete() {
    pool.releaseInstance(this);
  }

 // Called when this object is reused; clears the control and pointer and obtains an empty listener list.

  public void reuse() {
    control = null;
    nativePointer = 0;
    listeners = ObjectList.obtain();
  }

 // Called when this object is recycled; clears its state and deletes the listener list.

  public void recycle() {
    control = null;
    nativePointer = 0;
    listeners.clear();

    listeners.delete();
    listeners = null;
  }

  static { pool = new ManagedPool(DirectXService.class); }
  private static Class cachedClass;
  static Class loadClass(String s) { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); } }
  private static String unscramble(String s) { char[] chars = s.toCharArray(); int i = 0; for (; i < chars.length; ++i) { chars[i] ^= (char) (i % 5 == 0 ? 0x20 : i % 5 == 1 ? 0x0F : i % 5 == 2 ? 0x47 : i % 5 == 3 ? 0x3B : 0x48); } return new String(chars); }
}
