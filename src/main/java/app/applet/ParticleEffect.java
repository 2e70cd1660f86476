/*
 * Wraps one renderable built from an EffectDescriptor's texture. Two flags, playing and enabled,
 * decide whether it runs: it runs only while both are true. start, stop and setEnabled each change
 * one flag, and start or stop the renderable, when one exists, only when that changes the combined
 * state. prepare rebuilds the renderable but keeps the playing state. The renderable is obtained
 * from the owner's renderer scene and released back to it.
 */
package app.applet;

import app.scene.node.SceneNode;
import app.scene.Stepped;

public class ParticleEffect extends PooledObject implements Stepped {

  private static neat.system.ManagedPool pool = new neat.system.ManagedPool(ParticleEffect.class);

  /**
   * Null when the descriptor has no texture or after release; start and stop then change only the
   * flag.
   */
  private neat.system.graphics.renderer.Renderable effect = null;
  private boolean playing, enabled;

  /* rebuild the effect */
  private void rebuild() {
    // Saved here because release calls stop, which clears playing.
    boolean play = playing;

    /* release current effect */
    release();

    /* create new effect */
    neat.system.graphics.renderer.Scene scene = owner.getRendererContext();
    app.applet.config.EffectDescriptor descriptor = (app.applet.config.EffectDescriptor)getContext();

    if (descriptor.texture != null) {
      neat.system.event.ResourceHost host = (neat.system.event.ResourceHost)owner.findComponent(neat.system.event.ResourceHost.contextKey);

      effect = scene.obtainMusic();
      effect.initWithOptions(host, descriptor.texture, owner.getBackground());
    }

    /* restart playback, if neccessary */
    if (play)
      start();
  }

  /* release the current effect */
  private void release() {
    // Stopped before release so the renderable is not handed back while running.
    stop();
    if (effect != null) {
      owner.getRendererContext().releaseMusic(effect);
      effect = null;
    }
  }

  private void tick(int t) {

  } 

  /* start the animation */ 
  public void start() {
    if (!playing) {
      // playing is set even without a renderable or while disabled, so a later setEnabled(true) or
      // rebuild can start it.
      if ((effect != null) && enabled)
        effect.start();
      playing = true;
    }
  }

  /* stop the animation */
  public void stop() {
    if (playing) {
      playing = false;
      if ((effect != null) && enabled)
        effect.stop();
    }
  }

  /* return playback status */
  public boolean isPlaying() {
    return playing;
  }

  /* return playback done */
  public boolean isDone() {
    // True only when all four conditions hold, so it is false whenever the effect is stopped,
    // disabled or absent.
    return playing && (effect != null) && enabled && effect.isRunning();
  }

  /* set the animation enabled state */
  public void setEnabled(boolean b) {
    if (enabled != b) {
      enabled = b;
      // While not playing, only the flag changes; start honours it later.
      if ((effect != null) && playing) {
        if (b)
          effect.start();
        else
          effect.stop();
      }
    }
  }

  /* attach context */
  protected void attachContext(SceneNode n) {
    super.attachContext(n);
    if (n instanceof app.applet.config.EffectDescriptor) {
      app.applet.config.EffectDescriptor descriptor = (app.applet.config.EffectDescriptor)n;
    } else {
      throw new RuntimeException(new StringBuffer(decryptString("")).append(n).toString());
    }
  }

  /* prepare the effect */
  public void prepare() {
    rebuild();
  }

  /* step the animation */
  public void step(int t) {
    tick(t);
  }

  /* return a pooled instance */
  public static ParticleEffect obtain() {
    return (ParticleEffect)pool.acquireInstance();
  }

  public void delete() {
    pool.releaseInstance(this);
  }

  public void reuse() {
    super.reuse();
    playing = false;
    // Each reused instance starts enabled and not playing.
    enabled = true;
  }

  public void recycle() {
    // Releasing first returns the renderable to the scene while owner is still set.
    release();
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
      chars[i] = (char)(ch ^ ((kx == 0) ? 56 : ((kx == 1) ? 35 : ((kx == 2) ? 92 : ((kx == 3) ? 41 : 106)))));
      i++;
      flag = true;
    }
    return new String(chars);
  } 
  private static Class cachedClass;
}
