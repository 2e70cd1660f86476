/*
 * A blocking body bound to SpawnerData that a click in adding mode uses up: the scene's combo
 * hint, sequence, reward meter and match counters are reset, and the Spawner removes itself. While
 * enabled, it reports state 0 and plays its animation on each tick. Once disabled, it reports -1
 * and stays still. Instances are pooled.
 */
package app;

import app.scene.node.SceneNode;
import app.data.SpawnerData;
import neat.system.ManagedPool;

public class Spawner extends ReusableBody
                      implements TileMap, Rect,
                                  Playable, TickListener
{
  public Spawner()
  {
  }

  protected void attachContext(SceneNode node)
  {
    super.attachContext(node);

    // all nodes must be of type SpawnerData
    if (!(node instanceof SpawnerData)) {
      throw new RuntimeException(decode("")+node);
    }

    final SpawnerData data = (SpawnerData)node;
  }

  protected boolean isBlocking()
  {
    // Blocking regardless of the data.
    return true;
  }

  public void onClick()
  {
    if (!isEnabled()) return;
    if (!getGameScene().isAddingMode()) return;

    getGameScene().skipComboHint();
    getGameScene().resetSequence();
    getGameScene().tickRewardMeter();
    getGameScene().resetMatchCounters();
    // Disabling before removal makes getState return -1 and tick do nothing for any caller that
    // still holds this object.
    setEnabled(false);
    owner.removeEntity(this);
  }

  public int getState()
  {
    if (!isEnabled()) return -1;
    return 0;
  }

  public void tick()
  {
    if (!isEnabled()) return;
    // A disabled body skips this, so a clicked Spawner never starts its animation again.
    triggerAnimation(true);
  }

  // this marks trailer of every class and allows reuse objects inside
  private static ManagedPool pool = new ManagedPool(
    Spawner.class);
  public static Spawner getInstance()
  {
    return (Spawner)pool.acquireInstance();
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
        case 0: key = 84; break;
        case 1: key = 20; break;
        case 2: key = 111; break;
        case 3: key = 51; break;
        default: key = 1; break;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
