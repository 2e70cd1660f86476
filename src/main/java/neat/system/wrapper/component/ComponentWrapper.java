package neat.system.wrapper.component;

import java.awt.Component;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.EventListener;

import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.event.AppletHost;
import neat.system.event.PageHost;

// A ComponentWrapper is a wrapper around a Component object implementing the AppletHost interface.

public class ComponentWrapper implements AppletHost, PoolableObject {

 // The pool that holds all reusable instances of this class.

  private static ManagedPool pool;

 // The wrapped component.

  private Component component = null;

 // The applet service that provides the code base.

  private PageHost appletService = null;

 // The canvas dimensions.

  private int width;
  private int height;

 // Create an off-screen image of the given dimensions.

  Image createImage(int width, int height) { return component.createImage(width, height); }

 // Return the width and height given when this ComponentWrapper was obtained.

  public int getWidth() { return width; }
  public int getHeight() { return height; }

 // Add the specified <EventListener> object to this ComponentWrapper instance.

  public void addListener(EventListener e) {
    if (e instanceof MouseListener) component.addMouseListener((MouseListener) e);
    if (e instanceof MouseMotionListener) component.addMouseMotionListener((MouseMotionListener) e);
    if (e instanceof KeyListener) component.addKeyListener((KeyListener) e);
  }

 // Remove the specified <EventListener> object from this ComponentWrapper instance.

  public void removeListener(EventListener e) {
    if (e instanceof MouseListener) component.removeMouseListener((MouseListener) e);
    if (e instanceof MouseMotionListener) component.removeMouseMotionListener((MouseMotionListener) e);
    if (e instanceof KeyListener) component.removeKeyListener((KeyListener) e);
  }

 // Return the <Component> object which hosts this AppletHost object.

  public Component getComponent() { return component; }

 // Return the applet service this wrapper was created with.

  public PageHost getAppletService() { return appletService; }

 // Return the code base URL of the applet service.

  public URL getRootURL() { return appletService.getCodeBase(); }

 // Not supported by this wrapper; always null.

  public PooledString getRootPath() { return null; }

 // Get a ComponentWrapper from the pool and initialize it with the given values.

  public static ComponentWrapper obtain(Component component, PageHost appletService, int width, int height) {
    ComponentWrapper instance = (ComponentWrapper) pool.acquireInstance();
    instance.component = component;
    instance.appletService = appletService;
    instance.width = width;
    instance.height = height;
    return instance;
  }

 // Delete this ComponentWrapper object, i.e. return it to the pool. The object must not be in use
 // by other objects or threads at the moment of deletion.

  public void delete() {
    pool.releaseInstance(this);
  }

 // Called when this object is reused; nothing to do.

  public void reuse() {
  }

 // Called when this object is recycled; drops the component reference.

  public void recycle() {
    component = null;
  }

  static { pool = new ManagedPool(ComponentWrapper.class); }
  private static Class cachedClass;
  static Class loadClass(String s) { try { return Class.forName(s); } catch (ClassNotFoundException ex) { throw new NoClassDefFoundError(ex.getMessage()); } }
  private static String unscramble(String s) { char[] chars = s.toCharArray(); int i = 0; for (; i < chars.length; ++i) { chars[i] ^= (char) (i % 5 == 0 ? 0x74 : i % 5 == 1 ? 0x65 : i % 5 == 2 ? 0x5F : i % 5 == 3 ? 0x77 : 0x59); } return new String(chars); }
  public static int count;
}
