/*
 * Interface with one method, preparePosition, which each implementer supplies.
 */
package app.scene;

public interface Preparable {
	void preparePosition();
}
