/*
 * Base for pooled elements that SceneController creates for an ElementListener. The controller
 * sets owner, then scene, then template, and setTemplate may create an inactive render node
 * through the controller. On recycle the element asks the controller to remove it, which frees the
 * render node and template, and then calls the owner's onElement before clearing the owner.
 * Subclasses supply delete and may override the update, advance and lateUpdate hooks.
 */
package app.applet;

public abstract class SceneElement implements neat.system.PoolableObject {

  private ElementListener owner = null;
  protected SceneController scene = null;

  private neat.system.graphics.renderer.Renderable2 renderNode = null;
  private app.applet.config.ElementTemplate template = null;

  protected final void setOwner(ElementListener owner) {
    // An owner can be set only once; setting it again before recycle clears it throws.
    if (this.owner != null)
      throw new RuntimeException(decryptString(""));
    this.owner = owner;
  }

  public final ElementListener getOwner() {
    return owner;
  }

  void setScene(SceneController controller) {
    scene = controller;
  }

  protected neat.system.graphics.renderer.Renderable2 getRenderNode() {
    return renderNode;
  }

  protected app.applet.config.ElementTemplate getTemplate() {
    return template;
  }

  protected void releaseTemplate() {
    if (template != null) {
      template.delete();
      template = null;
    }
  }

  protected void setTemplate(app.applet.config.ElementTemplate t) {
    template = t;
    // Requires scene to be set; a rendererKey for which no render node is created throws with the
    // key in the message.
    if (template.rendererKey != null) {
      renderNode = scene.createLightFrom(template.rendererKey);
      if (renderNode == null) {
        throw new RuntimeException(new StringBuffer(decryptString("")).append(template.rendererKey).toString());
      }
      renderNode.setActive(false);
    }
  }

  protected void releaseAll() {
    if (renderNode != null) {
      scene.releaseLight(renderNode);
      renderNode = null;
    }
    releaseTemplate();
  }

  /**
   * No-op hooks; advanceElements calls advance and refreshElements calls lateUpdate.
   */
  public void update() { }
  public void advance(int t) { }
  public void lateUpdate() { }

  public void reuse() { }

  public void recycle() {
    // Detaches from the controller first, so the render node and template are released while scene
    // is still set; the owner is notified after that.
    if (scene != null) {
      scene.removeElement(this);
      scene = null;
    }
    if (owner != null) {
      owner.onElement(this);
      owner = null;
    }
  }

  public abstract void delete();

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
      chars[i] = (char)(ch ^ ((kx == 0) ? 4 : ((kx == 1) ? 37 : ((kx == 2) ? 28 : ((kx == 3) ? 72 : 127)))));
      i++;
      flag = true;
    }
    return new String(chars);
  }
}
