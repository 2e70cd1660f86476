/*
 * Declares in-place scaling by a scalar and component-wise multiplication by another vector or
 * coordinates.
 */
package neat.geom;

public interface Scalable {

	void scale(float scalar);
	
	void multiply(Vector2Base other);
	
	void multiply(Coordinates other);
}
