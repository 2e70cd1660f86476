/*
 * Callbacks for a Sprite being added, removed or changed.
 */
package app.applet;

public interface StateListener {

  public void onAdded(Sprite sprite);
  public void onRemoved(Sprite sprite);
  public void onChanged(Sprite sprite);
}
