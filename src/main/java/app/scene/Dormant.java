/*
 * Lets Scene mark an entity suspended or ready on each fixed-rate pass.
 */
package app.scene;

public interface Dormant extends Preparable  {
	boolean isDormant();
}
