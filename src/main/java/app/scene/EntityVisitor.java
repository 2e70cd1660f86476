/*
 * Callback that Scene.spawnWith runs on a new entity before its context is attached.
 */
package app.scene;

public interface EntityVisitor {
	void visitEntity(Entity entity);
}
