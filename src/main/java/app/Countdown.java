/*
 * Counts ticks for one GridEntity at a time and flips its looping flag each time the count runs
 * out, refilling the count from the bound Gauge level. attachTo drops any earlier target, then
 * registers this object as the new target's pending action. release, also reached through onDone,
 * stops the looping and unregisters. After a release, the next step removes the object from its
 * owner instead of counting. Instances are shared through a ManagedPool.
 */
package app;

import app.scene.Entity;
import app.scene.Pausable;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import app.applet.ElementListener;
import app.applet.SceneElement;
import app.blast.data.Gauge;
import neat.system.ManagedPool;

public class Countdown extends GameEntity
                        implements Stepped,
                                    Updatable, Pausable,
                                    ElementListener,
                                    HelpListener
{
  public Countdown()
  {
  }

  public void attachTo(GridEntity obj)
  {
    // Drops any earlier target first; right after reuse, active is false, so this call does
    // nothing.
    release();
    this.active = true;
    this.done = false;
    this.target = obj;
    target.setPendingAction(this);
  }

  public void release()
  {
    if (!active) return;
    // The done check makes repeated release calls harmless, so the looping reset runs only once
    // per attach.
    if (done) return;
    done = true;
    if (target != null) {
      target.setLooping(false);
      target.clearPendingAction(this);
      target = null;
    }
  }

  private void consume(int times)
  {
    if (!active) return;
    // Removal waits for the next step after release, and it runs before target, which is now null,
    // would be read.
    if (done) {
      owner.removeEntity(this);
      return;
    }
    final Gauge data = (Gauge)getContext();
    ticks -= times;
    if (ticks <= 0) {
      // ticks is 0 after reuse, so the first step flips at once. With level 3, later flips come
      // every third single-tick step (2, 1, 0).
      ticks = data.level;
      target.setLooping(!target.shouldLoop());
    }
  }

  protected void attachContext(SceneNode node)
  {
    super.attachContext(node);

    // all nodes must be of type Gauge
    if (!(node instanceof Gauge)) {
      throw new RuntimeException(decode("")+node);
    }

    final Gauge data = (Gauge)node;
  }

  public void prepare()
  {
  }

  public void step(int times)
  {
    // Owner elements are advanced before the countdown, even on the step that removes this object.
    owner.advanceElements(this, times);

    consume(times);
  }

  public void update()
  {
    owner.refreshElements(this);
  }

  public void onPause()
  {
  }

  public void onResume()
  {
  }

  public void onElement(SceneElement elem)
  {
  }

  public void onEvent(GridEntity obj)
  {
    attachTo(obj);
  }

  public void onDone()
  {
    release();
  }

  // this marks trailer of every class and allows reuse objects inside
  private static ManagedPool pool = new ManagedPool(
    Countdown.class);
  public static Countdown getInstance()
  {
    return (Countdown)pool.acquireInstance();
  }
  public void delete()
  {
    pool.releaseInstance(this);
  }
  public void reuse()
  {
    super.reuse();
    this.active = false;
    this.done = false;
    this.ticks = 0;
  }
  public void recycle()
  {
    // Detaches from any target before the base recycle, so the target is not left looping with
    // this object as its pending action.
    release();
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
        case 0: key = 26; break;
        case 1: key = 78; break;
        case 2: key = 67; break;
        case 3: key = 114; break;
        default: key = 125; break;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }

  private GridEntity target = null;
  private int ticks;
  private boolean active;
  private boolean done;
}
