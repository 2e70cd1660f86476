/*
 * Abstract base holding one owned root link, which recycle deletes and clears before the parent
 * recycle runs.
 */
package app.applet.scene;

import neat.binding.Animation;
import neat.binding.LayoutNode;

/**
 * The data a screen plays: root links to its SceneAnimation.
 */
public abstract class SceneData extends Animation {

	public LayoutNode root = null;

	/**
	 * Deletes supporting objects before recycling this object.
	 */
	public void recycle() {
		if (root != null) {
			root.delete();
			root = null;
		}
		super.recycle();
	}
}
