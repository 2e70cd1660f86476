/*
 * Abstract base for element templates: subclasses pick the element type in instantiate, and
 * recycle deletes the shared rendererKey before the parent's recycle runs.
 */
package app.applet.config;

import app.applet.SceneElement;
import neat.binding.Animation;
import neat.binding.LayoutNode;

/**
 * Describes a SceneElement; rendererKey links to the image it draws with.
 */
public abstract class ElementTemplate extends Animation {

	/**
	 * Null until set; recycle skips the delete when it is null.
	 */
	public LayoutNode rendererKey = null;

	/**
	 * Creates the element for this template.
	 */
	public abstract SceneElement instantiate();

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (rendererKey != null) {
			rendererKey.delete();
			rendererKey = null;
		}
		super.recycle();
	}
}
