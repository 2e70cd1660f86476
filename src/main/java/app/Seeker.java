/*
 * A body bound to Ticker data that cycles through block ids, choosing an id different from the
 * shown frame each time its lifetime ticks run out. A click in adding mode resets the scene's
 * hint, sequence, reward meter and match counters. It then calls onTrigger on each PooledBody
 * child whose index equals slot and removes the Seeker. slot takes the value of target only when
 * the view refreshes.
 */
package app;

import app.scene.Entity;
import app.scene.node.SceneNode;
import app.blast.data.Ticker;
import neat.pool.Cursor;
import neat.system.ManagedPool;

public class Seeker extends ReusableBody
                     implements TileMap, Rect, TickListener
{
  public Seeker()
  {
  }

  protected void attachContext(SceneNode node)
  {
    super.attachContext(node);

    // all nodes must be of type Ticker
    if (!(node instanceof Ticker)) {
      throw new RuntimeException(decode("")+node);
    }

    final Ticker data = (Ticker)node;
  }

  protected void onViewRefresh()
  {
    super.onViewRefresh();
    // Clicks act on the id captured here, not on any id picked since the last refresh.
    this.slot = this.target;
  }

  public void step(int times)
  {
    super.step(times);

    advanceTarget(times);
  }

  public void onClick()
  {
    if (!isEnabled()) return;
    if (!getGameScene().isAddingMode()) return;
    // target stays -1 from reuse until the first countdown picks an id, so early clicks do
    // nothing.
    if (target < 0) return;

    getGameScene().skipComboHint();
    getGameScene().resetSequence();
    getGameScene().tickRewardMeter();
    getGameScene().resetMatchCounters();
    setEnabled(false);
    Cursor items = owner.getChildSprites();
    while (items.hasNext()) {
      Entity it = (Entity)items.next();
      if (it instanceof PooledBody) {
        PooledBody e = (PooledBody)it;
        if (e.getIndex() == slot) {
          e.onTrigger(this);
        }
      }
    }
    // The cursor is disposed of only after the full walk, before the Seeker removes itself.
    items.delete();
    owner.removeEntity(this);
  }

  // this marks trailer of every class and allows reuse objects inside
  private static ManagedPool pool = new ManagedPool(
    Seeker.class);
  public static Seeker getInstance()
  {
    return (Seeker)pool.acquireInstance();
  }
  public void delete()
  {
    pool.releaseInstance(this);
  }
  public void reuse()
  {
    super.reuse();
    this.slot = -1;
    this.target = -1;
    this.ticksLeft = 0;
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

  private void advanceTarget(int ticks)
  {
    this.ticksLeft -= ticks;
    // ticksLeft is 0 after reuse, so the first step picks an id at once.
    if (this.ticksLeft <= 0) {
      final LevelController map = getGameScene();
      final Ticker data = (Ticker)getContext();
      final int count = getGameScene().getBlockTypeCount();
      this.ticksLeft = data.lifetime;
      // find index
      int index = owner.randomInt(count);
      int i = index; 
      // Walks ids from the random start, wrapping to 0, and stops at the first id that differs
      // from the frame. For example, ids 5, 7, 5 with frame 5 and start 2 check 5, then 5, then
      // pick 7. If a full lap finds none, target keeps the last id checked, which equals the
      // frame.
      for (;;) {
        this.target = map.getBlockId(i);
        if (target != getFrame()) break;
        i++;
        if (i >= getGameScene().getBlockTypeCount()) {
          i = 0;
        }
        if (i == index) break;
      }
      setFrame(target);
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
        case 0: key = 125; break;
        case 1: key = 88; break;
        case 2: key = 124; break;
        case 3: key = 23; break;
        default: key = 79; break;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }

  private int slot;
  private int target;
  private int ticksLeft;
}
