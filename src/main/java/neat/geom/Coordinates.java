/*
 * Read-only view of a 2D point through its x and y getters.
 */
package neat.geom;

/** Something with a 2D position. */
public interface Coordinates {

	float getX();

	float getY();
}
