/*
 * Scene calls these after attaching a spawned entity and before unlinking a removed one.
 */
package app.scene;

public interface SceneListener {
	void onEntityAdded(Entity entity);
	void onEntityRemoved(Entity entity);
}
