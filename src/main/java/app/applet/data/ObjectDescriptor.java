/*
 * Abstract base that adds an int level to SceneNode, put back to 0 whenever reuse is called.
 */
package app.applet.data;

import app.scene.node.SceneNode;

/**
 * A scene node of the applet layer; level orders the objects of a scene
 * (SceneController.removeAbove).
 */
public abstract class ObjectDescriptor extends SceneNode {

	public int level;

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		level = 0;
	}
}
