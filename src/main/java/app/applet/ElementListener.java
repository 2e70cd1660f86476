/*
 * Callback through which SceneElement.recycle tells an element's owner that the element is being
 * recycled.
 */
package app.applet;

public interface ElementListener {
  public void onElement(SceneElement element);
}
