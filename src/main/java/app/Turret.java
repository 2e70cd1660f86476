/*
 * A body bound to TurretData that shows a random direction frame. When clicked in adding mode, it
 * resets the scene's hint, sequence, reward meter and match counters, turns the scene to its own
 * direction and removes itself. The tooltip appears only when the direction actually changes.
 * Instances are pooled.
 */
package app;

import app.scene.node.SceneNode;
import app.data.TurretData;
import neat.system.ManagedPool;

public class Turret extends ReusableBody
                    implements TileMap, Rect, TickListener
{
  public Turret()
  {
  }

  protected void attachContext(SceneNode node)
  {
    super.attachContext(node);

    // all nodes must be of type TurretData
    if (!(node instanceof TurretData)) {
      throw new RuntimeException(decode("")+node);
    }
  }

  public void prepare()
  {
    super.prepare();
    direction = owner.randomInt(4);
    // A direction that matches the scene's has its low bit flipped, so 0 and 1 swap and 2 and 3
    // swap (2 becomes 3). The prepared Turret then differs from the scene direction at that
    // moment.
    if (direction == getGameScene().getDirection()) {
      direction = direction ^ 1;
    }
    // The frame index is the direction value itself.
    setFrame(direction);
  }

  public void onClick()
  {
    if (!isEnabled()) return;
    if (!getGameScene().isAddingMode()) return;

    getGameScene().skipComboHint();
    getGameScene().resetSequence();
    getGameScene().tickRewardMeter();
    getGameScene().resetMatchCounters();
    setEnabled(false);
    if (direction >= 0) {
      // If the scene already faces this way, nothing changes and no tooltip is shown.
      if (getGameScene().getDirection() != direction) {
        getGameScene().setDirection(direction);
        getGameScene().showTooltip();
      }
    }

    owner.removeEntity(this);
  }

  // data stored
  private int direction;

  // this marks trailer of every class and allows reuse objects inside
  private static ManagedPool pool = new ManagedPool(
    Turret.class);
  public static Turret getInstance()
  {
    return (Turret)pool.acquireInstance();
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
        case 0: key = 102; break;
        case 1: key = 122; break;
        case 2: key = 15; break;
        case 3: key = 90; break;
        default: key = 116; break;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
