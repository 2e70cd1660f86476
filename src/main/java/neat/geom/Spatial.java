/*
 * Declares no methods; it only marks the types that implement it.
 */
package neat.geom;

public interface Spatial {
}
