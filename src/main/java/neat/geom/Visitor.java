/*
 * Declares in-place addition and subtraction of another vector or coordinates.
 */
package neat.geom;

public interface Visitor {

	void add(Vector2Base other);

	void add(Coordinates other);

	void subtract(Vector2Base other);

	void subtract(Coordinates other);
}
