/*
 * Plays a cycle of layered renderables built from a FrameDescriptor, one per descriptor.count,
 * obtained from the owner's renderer scene and handed back to it. prepare rebuilds the frame list.
 * start activates the next frame in round-robin order and arms a cooldown. step counts that
 * cooldown down and, when the descriptor asks for it, stops every frame once the owner's dirty
 * flag flips. The frames list exists only between reuse and recycle, so every method that touches
 * it must run inside that window.
 */
package app.applet;

import app.scene.node.SceneNode;
import app.scene.Stepped;
import neat.pool.Cursor;

public class FrameAnimation extends PooledObject implements Stepped {

  private static neat.system.ManagedPool pool = new neat.system.ManagedPool(FrameAnimation.class);

  /**
   * Frames obtained from the scene in populate; null outside the reuse/recycle window.
   */
  private neat.pool.ObjectList frames = null;
  /**
   * frameIndex is the last frame started; cooldown is the time left, in the units passed to step,
   * before start may act again, and it never goes below zero.
   */
  private int frameIndex, cooldown;
  /**
   * Last seen value of owner.isSceneDirty, compared on each step to detect a change.
   */
  private boolean lastFlag;

  /* refresh image layers */
  private void populate() {
    // Releasing the old frames first keeps a second prepare from leaking renderables or doubling
    // the list.
    reset();

    neat.system.graphics.renderer.Scene scene = owner.getRendererContext();
    app.applet.config.FrameDescriptor descriptor = (app.applet.config.FrameDescriptor)getContext();

    // Without a texture the list stays empty, and start then does nothing.
    if (descriptor.texture != null) {
      neat.system.event.ResourceHost host = (neat.system.event.ResourceHost)owner.findComponent(neat.system.event.ResourceHost.contextKey);
      for (int i = 0; i < descriptor.count; i++) {
        neat.system.graphics.renderer.LayeredRenderable frame = scene.obtainSound();

        frame.initWithOptions(host, descriptor.texture, owner.getBackground());
        frames.add(frame);
      }
    }
  }

  /* reset animation */
  private void reset() {
    // Stopping first means no frame is left active after it is handed back to the scene.
    stop();

    neat.system.graphics.renderer.Scene scene = owner.getRendererContext();
    Cursor it = frames.iterator();
    while (it.hasNext()) {
      scene.releaseSound((neat.system.graphics.renderer.LayeredRenderable)it.next());
    }
    it.delete();
    frames.clear();

    // Back to 0, so the pre-increment in start picks index 1 first when there is more than one
    // frame.
    frameIndex = 0;
    cooldown = 0;
  }

  /* advance state animation */
  private void advanceTime(int t) {

    /* check if state flag has changed */
    if (lastFlag != owner.isSceneDirty()) {
      lastFlag = owner.isSceneDirty();

      /* check if animation contains reset-on-flag reset */
      if (((app.applet.config.FrameDescriptor)getContext()).resetOnFlag) {
        Cursor it = frames.iterator();

        /* stop animation */
        while (it.hasNext()) {
          neat.system.graphics.renderer.LayeredRenderable frame = (neat.system.graphics.renderer.LayeredRenderable)it.next();

          if (lastFlag)
            frame.stop();
          frame.stop();

        }
        it.delete();
      }
    }

    /* update cooldown */
    if (cooldown > 0) {
      // Example: cooldown 100, step(30) leaves 70, then step(80) gives -10, which is clamped to 0
      // so start may fire.
      cooldown -= t;
      if (cooldown < 0)
        cooldown = 0;
    }
  }

  /* advance to the next frame */
  public void start() {
    // Calls during a cooldown or with no frames are ignored and leave frameIndex unchanged.
    if (cooldown > 0)
      return;
    if (frames.isEmpty())
      return;

    /* make new frame active */
    if (++frameIndex >= frames.size())
      frameIndex = 0;
    ((neat.system.graphics.renderer.LayeredRenderable)frames.get(frameIndex)).start();

    /* add cooldown, if needed */
    app.applet.config.FrameDescriptor descriptor = (app.applet.config.FrameDescriptor)getContext();
    // A descriptor cooldown of zero or less leaves cooldown at 0, so the next start acts at once.
    if (descriptor.cooldown > 0)
      cooldown = descriptor.cooldown;

  }

  /* disable all layers */
  public void stop() {
    Cursor it = frames.iterator();
    while (it.hasNext()) {
      ((neat.system.graphics.renderer.LayeredRenderable)it.next()).stop();
    }
    it.delete();

    cooldown = 0;
  }

  /* query if this animation should be set to looping */
  public boolean isPlaying() {
    // Reports the descriptor's looping setting, not whether any frame is currently running.
    return ((app.applet.config.FrameDescriptor)getContext()).looping;
  }

  /* attach context */
  protected void attachContext(SceneNode n) {
    super.attachContext(n);
    // Any context other than a FrameDescriptor is rejected with a RuntimeException whose text ends
    // with the node, since the other methods cast getContext to that type.
    if (n instanceof app.applet.config.FrameDescriptor) {
      app.applet.config.FrameDescriptor descriptor = (app.applet.config.FrameDescriptor)n;
    } else {
      throw new RuntimeException(new StringBuffer(decryptString("")).append(n).toString());
    }
  }

  /* populate the animation */
  public void prepare() {
    populate();
  }

  /* step the animation */
  public void step(int t) {
    advanceTime(t);
  }

  /* return a pooled instance */
  public static FrameAnimation obtain() {
    return (FrameAnimation)pool.acquireInstance();
  }

  public void delete() {
    pool.releaseInstance(this);
  }

  public void reuse() {
    super.reuse();
    // A fresh list for each reuse; recycle deletes it after reset has emptied it.
    frames = (neat.pool.ObjectList.obtain());
    frameIndex = 0;
    lastFlag = false;
  }

  public void recycle() {
    // reset runs while frames and owner are still set, so each frame goes back to the scene before
    // the list is deleted and before super.recycle runs.
    reset();
    frames.delete();
    frames = null;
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
      chars[i] = (char)(ch ^ ((kx == 0) ? 64 : ((kx == 1) ? 69 : ((kx == 2) ? 103 : ((kx == 3) ? 124 : 44)))));
      i++;
      flag = true;
    }
    return new String(chars);
  } 
  private static Class cachedClass;
}
