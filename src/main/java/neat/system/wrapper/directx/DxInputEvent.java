/*
 * Pooled holder for one native input event: newDxInputEvent takes an instance from the pool,
 * delete hands it back and reuse zeroes every field. type selects the kind of event, and the
 * meaning of code depends on it, either a mouse button code or a key code. getModifiers turns a
 * mouse event's button code into an AWT button mask. The pool is assigned in the static block at
 * the end of the class, before any instance can be requested.
 */
package neat.system.wrapper.directx;

import java.awt.event.InputEvent;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

// A DxInputEvent holds one user input event of the native DirectX layer; it is filled by
// DxControl.getNextInputEvent.

public class DxInputEvent implements PoolableObject {

 // Event types.

  public static final int DXINPUTEVENT_NONE = 0;
  /**
   * The mouse event types are numbered 1 to 4 in a row, and getModifiers relies on that range to
   * tell mouse events from other events.
   */
  public static final int DXINPUTEVENT_MOUSE_PRESSED = 1;
  public static final int DXINPUTEVENT_MOUSE_RELEASED = 2;
  public static final int DXINPUTEVENT_MOUSE_MOVED = 3;
  public static final int DXINPUTEVENT_MOUSE_LEFT = 4;
  public static final int DXINPUTEVENT_KEY_PRESSED = 5;
  public static final int DXINPUTEVENT_KEY_RELEASED = 6;
  public static final int DXINPUTEVENT_SET_FOCUS = 7;
  public static final int DXINPUTEVENT_KILL_FOCUS = 8;

 // Mouse button codes.

  public static final int DXINPUTEVENT_MOUSE_BUTTON_0 = 1;
  public static final int DXINPUTEVENT_MOUSE_BUTTON_1 = 2;
  public static final int DXINPUTEVENT_MOUSE_BUTTON_2 = 3;

 // The pool that holds all reusable instances of this class.

  private static ManagedPool pool;

 // The event type.

  public int type;

 // The mouse button code of a mouse event, or the key code of a key event.

  public int code;

 // The mouse position.

  public int x;
  public int y;

  public int getX() { return x; }
  public int getY() { return y; }

  /**
   * Reads the same field that holds the mouse button code, so it is meaningful only for key
   * events.
   */
  public int getKeyCode() { return code; }

 // Return the AWT button mask of the button of a mouse event; 0 for other events.

  public int getModifiers() {
    // A key event (type 5 or 6) returns 0 here even when its key code happens to be 1, 2 or 3.
    if (type < DXINPUTEVENT_MOUSE_PRESSED || type > DXINPUTEVENT_MOUSE_LEFT) return 0;
    // Button codes 1, 2 and 3 map to the AWT BUTTON1, BUTTON2 and BUTTON3 masks; any other code,
    // including 0, gives 0.
    if (code == DXINPUTEVENT_MOUSE_BUTTON_0) return InputEvent.BUTTON1_MASK;
    if (code == DXINPUTEVENT_MOUSE_BUTTON_1) return InputEvent.BUTTON2_MASK;
    if (code == DXINPUTEVENT_MOUSE_BUTTON_2) return InputEvent.BUTTON3_MASK;
    return 0;
  }

  public boolean isMousePressedEvent() { return type == DXINPUTEVENT_MOUSE_PRESSED; }
  public boolean isMouseReleasedEvent() { return type == DXINPUTEVENT_MOUSE_RELEASED; }
  public boolean isMouseMovedEvent() { return type == DXINPUTEVENT_MOUSE_MOVED; }
  public boolean isMouseLeftEvent() { return type == DXINPUTEVENT_MOUSE_LEFT; }
  public boolean isKeyPressedEvent() { return type == DXINPUTEVENT_KEY_PRESSED; }
  public boolean isKeyReleasedEvent() { return type == DXINPUTEVENT_KEY_RELEASED; }
  public boolean isSetFocusEvent() { return type == DXINPUTEVENT_SET_FOCUS; }
  public boolean isKillFocusEvent() { return type == DXINPUTEVENT_KILL_FOCUS; }

 // Get a DxInputEvent object from the pool.

  public static DxInputEvent newDxInputEvent() {
    // The pool is created for DxInputEvent.class, which is what this cast relies on.
    return (DxInputEvent) pool.acquireInstance();
  }

 // Return this instance to the pool.

  public void delete() {
    pool.releaseInstance(this);
  }

 // Called when this object is reused; clears the event.

  public void reuse() {
    type = DXINPUTEVENT_NONE;
    code = 0;
    x = 0;
    y = 0;
  }

 // Called when this object is recycled; nothing to do.

  public void recycle() {
  }

  static { pool = new ManagedPool(DxInputEvent.class); }
}
