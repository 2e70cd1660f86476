/*
 * Declares no methods and serves only as a marker type.
 */
package neat.geom;

public interface Transformable {
}
