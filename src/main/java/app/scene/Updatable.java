/*
 * Called once per entity by each Scene.tickUpdatables call, apart from advance.
 */
package app.scene;

public interface Updatable {
	void update();
}
