/*
 * Resolves named nodes in a TextureDescriptor context. lookupNode finds a SpawnParams by name,
 * lookupOwner follows that node's next child to another TextureDescriptor, and hasLink asks the
 * owner's primary GameSession whether it applies to the node. A missing name yields null or false.
 * A node of the wrong type or a missing child throws a RuntimeException whose text names the node.
 * Instances come from a static pool and return to it.
 */
package app.applet;

import app.scene.node.SceneNode;
import neat.binding.Animation;
import neat.pool.PooledString;

public class NodeBinding extends PooledObject {

  private static neat.system.ManagedPool pool = new neat.system.ManagedPool(NodeBinding.class);

  protected app.applet.config.SpawnParams lookupNode(PooledString name) {
    // Returns null only when the name is absent; a node that is found but of another type is
    // treated as an error, not a miss.
    neat.binding.LayoutNode n = (neat.binding.LayoutNode)((app.applet.config.TextureDescriptor)getContext()).nodes.find(name);
    if (n == null)
      return null;
    if (n instanceof app.applet.config.SpawnParams) {
      return (app.applet.config.SpawnParams)n;
    } else {
      throw new RuntimeException(new StringBuffer(decryptString("")).append(n).toString());
    }
  }

  protected app.applet.config.TextureDescriptor lookupOwner(PooledString name) {
    app.applet.config.SpawnParams node = lookupNode(name);
    if (node == null)
      return null;
    // A node that is present must lead to a TextureDescriptor child; a null child and a child of
    // another type both throw.
    Animation m = node.nextChild();
    if (m == null) {
      throw new RuntimeException(new StringBuffer(decryptString("")).append(node).toString());
    } else {
      if (m instanceof app.applet.config.TextureDescriptor) {
        return (app.applet.config.TextureDescriptor)m;
      } else {
        throw new RuntimeException(new StringBuffer(decryptString("")).append(node).toString());
      }
    }
  }

  protected boolean hasLink(PooledString name) {
    app.applet.config.SpawnParams node = lookupNode(name);
    // Returns false, not an exception, when either the node or the primary session is missing;
    // otherwise the session's apply decides.
    if (node == null)
      return false;
    GameSession primary = owner.getPrimary();
    if (primary == null)
      return false;
    return primary.apply(node);
  }

  protected void handleEvent(app.applet.config.StateDescriptor event) {

  }

  /* attach context */
  protected void attachContext(SceneNode n) {
    super.attachContext(n);
    // Only a TextureDescriptor is accepted, because lookupNode casts getContext to that type.
    if (n instanceof app.applet.config.TextureDescriptor) {
      app.applet.config.TextureDescriptor map = (app.applet.config.TextureDescriptor)n;
    } else {
      throw new RuntimeException(new StringBuffer(decryptString("")).append(n).toString());
    }
  }

  /* return a pooled instance */
  public static NodeBinding obtain() {
    // Instances are pooled; pair each obtain with delete so the pool can hand the instance out
    // again.
    return (NodeBinding)pool.acquireInstance();
  }

  public void delete() {
    pool.releaseInstance(this);
  }

  public void reuse() {
    super.reuse();
  }

  public void recycle() {
    super.recycle();
  }

  static Class classForName(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /* decode an encoded string constant */
  private static String decryptString(String source) { 
    char[] chars = source.toCharArray();
    int len = chars.length;
    int i = 0;
    boolean flag = len != 1;
    while (true) {
      if (flag) { 
        if (i >= len)
          break;
        flag = false;
        continue;
      }
      char ch = chars[i];
      int kx = i % 5;
      chars[i] = (char)(ch ^ ((kx == 0) ? 103 : ((kx == 1) ? 39 : ((kx == 2) ? 98 : ((kx == 3) ? 126 : 58)))));
      i++;
      flag = true;
    }
    return new String(chars);
  } 
  private static Class cachedClass;
}
