/*
 * A movable body bound to Bullet data that freezes itself once prepared and does nothing when
 * triggered; instances are shared through a ManagedPool.
 */
package app;

import app.scene.node.SceneNode;
import app.blast.data.Bullet;
import neat.system.ManagedPool;

public class Marker extends MovableBody
{
  public Marker()
  {
  }

  protected void attachContext(SceneNode node)
  {
    super.attachContext(node);

    // all nodes must be of type Bullet
    if (!(node instanceof Bullet)) {
      // Rejects any context node that is not a Bullet; the node is appended to the exception
      // message.
      throw new RuntimeException(decode("")+node);
    }

    final Bullet data = (Bullet)node;
  }

  public void onTrigger(ReusableBody entity)
  {
  }

  public void prepare()
  {
    super.prepare();
    // Runs after the base prepare, so the frozen state is set last.
    setFrozen(true);
  }

  // this marks trailer of every class and allows reuse objects inside
  private static ManagedPool pool = new ManagedPool(
    Marker.class);
  public static Marker getInstance()
  {
    return (Marker)pool.acquireInstance();
  }
  public void delete()
  {
    pool.releaseInstance(this);
  }
  public void reuse()
  {
    super.reuse();
  }
  public void recycle()
  {
    super.recycle();
  }
  /**
   * Turns a missing class into a NoClassDefFoundError that carries the original message.
   */
  static Class loadClass(String name)
  {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException exception) {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }

  // XORs each char with a repeating five-value key
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length) {
      int key;
      switch (index % 5) {
        case 0: key = 28; break;
        case 1: key = 62; break;
        case 2: key = 48; break;
        case 3: key = 62; break;
        default: key = 81; break;
      }
      // XOR with the same key gives back the original char, so one routine works both ways and the
      // length never changes.
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
